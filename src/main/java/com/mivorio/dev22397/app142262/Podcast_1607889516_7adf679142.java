/*
 * Shows one podcast's episode list and drives playback, downloads and ringtone export for it from
 * a single screen. The playlist comes from the playlist manager service, which loads a saved JSON
 * file or expands the resource arrays, and returns the result as local broadcasts.
 * PlaylistManagerReceiver installs that result in the playlist field, the adapter and the bound
 * audio service. The playlist, audioService and cacheService fields are shared by every callback
 * and can be null at any moment, so almost every method checks them first. onStart binds the two
 * services and registers four broadcast receivers, and onStop undoes all of this. The service
 * connections then feed CacheSyncTask and the auto-play logic.
 */
package com.mivorio.dev22397.app142262;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Serves as the click listener for the transport buttons and as the row-click and context-menu
 * listener that EpisodeAdapter calls back into.
 */
public class Podcast_1607889516_7adf679142 extends MivorioActivity implements View.OnClickListener, EpisodeAdapter.ItemClickListener, EpisodeAdapter.ContextMenuListener {
	
	/**
	 * Wraps createPlayIntent in a service PendingIntent with flags 0. Extras are not part of
	 * PendingIntent matching, so callers pass a fresh request code to keep one track's intent from
	 * being returned for another. The download-and-play menu action hands this to the cache
	 * service as its autoplay intent.
	 */
	static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode) {
		Intent playIntent = createPlayIntent(context, playlist, trackIndex, title);
		return PendingIntent.getService(context, requestCode, playIntent, 0);
	}

	/**
	 * Builds a PLAY command for AudioService with the track index, player type 2 and this screen's
	 * playlist-manager prefix. It also nests a second PendingIntent that asks the playlist manager
	 * to load this screen's playlist file, so whoever fires the play intent also carries a way to
	 * start that load.
	 */
	private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
		Intent i = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, context, AudioService.class);
		i.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
		i.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
		// A null playlist only drops the id extra; the intent is still built and usable.
		if(null != playlist){
			i.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_ID", playlist.id);
		}
		i.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1607889516_7adf679142_PlaylistManager.getNamePrefix());
		// An empty title is treated like a missing one, so the TITLE extra is left out entirely.
		if(null != title && !title.isEmpty()){
			i.putExtra("com.mivorio.dev22397.app142262.extra.TITLE", title);
		}
		Intent load = Podcast_1607889516_7adf679142_PlaylistManager.createLoadIntent(context, getPlaylistFileName());
		// A separate request code from RequestCodes.next() is used so this nested load intent is
		// not matched against the outer play PendingIntent.
		PendingIntent loadPending = PendingIntent.getService(context, RequestCodes.next(), load, 0);
		i.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_LOAD_INTENT", loadPending);
		return i;
	}
	
	/**
	 * Load, expand, save and the nested load intent all use this one name, so they read and write
	 * the same JSON file.
	 */
	private final static String getPlaylistFileName() {
		return "Podcast_1607889516_7adf679142_playlist.json";
	}
	
	/**
	 * Shared by all instances; only isParentReachable uses it.
	 */
	private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();
	/**
	 * Gates the Download entries in the context menu. CacheSyncTask declares a local variable with
	 * the same name that shadows this field.
	 */
	private static boolean downloadEnabled = true;
	/**
	 * Asks the playlist manager to load the saved playlist file, passing maxAge in milliseconds as
	 * its max-age extra. The reply arrives as PLAYLIST_LOADED, which installs the list, or as
	 * PLAYLIST_NOT_LOADED, which falls back to expandPlaylist. onCreate passes 0 or 86,400,000 (24
	 * × 60 × 60 × 1000), and onRestart passes the latter.
	 */
	private void startPlaylistLoad(long maxAge) {
		Context context = this;
		Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607889516_7adf679142.PlaylistManager.action.LOAD", null, context, Podcast_1607889516_7adf679142_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", getPlaylistFileName());
		intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

		context.startService(intent);
	}

	/**
	 * Content view of the track-info dialog, inflated in onCreateDialog and read by
	 * onPrepareDialog and onSaveInstanceState.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll of the description in the track-info dialog. It is saved across recreation
	 * and reapplied by a posted scrollTo once the dialog is laid out.
	 */
	int trackInfoScrollY;
	/**
	 * The track* strings are the text the track-info dialog shows. showTrackInfo fills them,
	 * onPrepareDialog renders them, and onSaveInstanceState and onCreate carry them across
	 * recreation.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	/**
	 * Item whose info lookup is running. It is set by context group 6 and cleared by
	 * showTrackInfo, by cancelling the progress dialog and by onDestroy. Saved as a parcelable so
	 * a recreated activity can restart the lookup.
	 */
	AudioItem pendingItem;
	TrackInfoTask trackInfoTask;
	/**
	 * URI of the last live stream whose metadata lookup came back empty. It is volatile because
	 * showTrackInfo callbacks may come from worker threads. isNewBadHtml uses it to skip repeating
	 * a lookup already known to fail.
	 */
	volatile String lastBadHtml;
	/**
	 * Stays -1 until onCreate resolves it through AppHelper; it is used for the fallback share
	 * text.
	 */
	int activityIndex = -1;

	/**
	 * audioBound is set by the connection callback and audioBinding when bindService is called.
	 * onStart binds only when both are false, and onStop unbinds when either is true.
	 */
	private boolean audioBound = false;
	private boolean audioBinding = false;
	/**
	 * True when the episode list comes from the manager's load/expand cycle rather than straight
	 * from resources. It decides whether onStop saves and onRestart reloads.
	 */
	private boolean playlistExpandable;
	/**
	 * Asks the first connection or adapter refresh to play track 0. It is cleared once handled,
	 * and onCreate sets it false.
	 */
	private boolean autoPlayFirst;
	/**
	 * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retaining;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * The refresh menu item, whose expanded action view acts as the busy indicator. It is null
	 * when the menu is not built yet or when refresh is not offered.
	 */
	private MenuItem refreshItem;
	/**
	 * Records that startRefreshing ran before the menu existed, so onCreateOptionsMenu starts the
	 * indicator once the item is found. It survives recreation through the saved state.
	 */
	private boolean progressWhenReady;
	/**
	 * Whether the refresh action stays in the options menu; it is derived from playlistExpandable
	 * in onCreate.
	 */
	private boolean needRefreshAction;
	/**
	 * The pending sound type (1 ringtone, 2 notification, 3 alarm) and the track index, parked
	 * across permission prompts and the settings screen. -1 in either means nothing is pending.
	 */
	private int pendingType = -1;
	private int pendingItemId = -1;
	
	/**
	 * Registered in onStart and unregistered in onStop for the ringtone service's set and error
	 * broadcasts.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(!"com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET".equals(action)){
				"com.mivorio.dev22397.app142262.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
	
	private SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Reconciles the cache service's entries for this playlist's items with storage and playback
	 * off the main thread. It returns true when any entry changed, and onPostExecute then redraws
	 * the list. The audio service connection, the cache connection and the cache LOADED broadcast
	 * each start a new one.
	 */
	class CacheSyncTask extends AsyncTask<Void, Void, Boolean>{

		/**
		 * Runs before the caller assigns the new task to cacheSyncTask, so the field still names
		 * the previous sync. That sync is asked to cancel and stops at its next per-item
		 * isCancelled check, so a newer sync supersedes it.
		 */
		public CacheSyncTask() {
			if(cacheSyncTask != null){
				cacheSyncTask.cancel(true);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean save = false;
			// The outer fields are copied into finals once, so the loop works on one consistent
			// service and playlist even if the main thread replaces the fields meanwhile.
			final AudioCacheService cacheService = Podcast_1607889516_7adf679142.this.cacheService;
			final Playlist playlist = Podcast_1607889516_7adf679142.this.playlist;
			if(null != playlist && cacheService != null){
				// Both flags follow external-storage availability. With storage gone, every pinned
				// or downloaded entry fails its keep test below and queued downloads are not
				// re-queued.
				boolean keepCache = StorageUtils.isExternalStorageAvailable();
				boolean downloadEnabled = StorageUtils.isExternalStorageAvailable();
				if(null != audioService){
					// isPlaying here means the service holds this same list, not that audio is
					// sounding. When it doesn't, trackItem is the empty placeholder, which no real
					// item should match.
					boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
					AudioItem trackItem = isPlaying ? audioService.getCurrentItem() : AudioItem.empty();
					// n is read once, and each iteration checks isCancelled first, so a superseded
					// sync quits between items.
					for(int i = 0, n = playlist.size(); i < n; ++i){
						if(isCancelled()){
							break;
						}
						AudioItem item = playlist.getItem(i);
						if(item == null){
							continue;
						}
						String uri = item.uri;
						boolean matchesCurrent = item.isSameAs(trackItem);
						// A pinned entry keeps its pin only while its file name is non-empty and
						// the file exists; otherwise it is unpinned. An unpinned DOWNLOADED entry
						// is pinned if its file exists or reset to NONE if not. For example, a
						// DOWNLOADED entry whose file was deleted becomes NONE and marks save.
						if(cacheService.containsItem(uri)){
							CacheItem cache = cacheService.getCacheItem(uri);
							if(cache.pinned){
								boolean keep = keepCache && null != cacheService && null != cache.fileName && cache.fileName.length() > 0 && (new File(cacheService.getFilePath(cache.fileName))).exists();
								if(!keep){
									cacheService.setPinned(uri, false);
									save = true;
								}
							}
							else if(cache.state == CacheItem.CacheState.DOWNLOADED){
								boolean keep = keepCache && null != cacheService && null != cache.fileName && cache.fileName.length() > 0 && (new File(cacheService.getFilePath(cache.fileName))).exists();
								if(keep){
									cacheService.setPinned(uri, true);
								}
								else{
									cacheService.setState(uri, CacheItem.CacheState.NONE);
								}
								save = true;
							}
							// A queued remote, non-live item is re-queued. A PLAYING or STREAMING
							// mark is downgraded to STOPPED unless this item is the one the
							// service is playing from this list, which clears marks left from an
							// earlier session.
							CacheItem.CacheState state = cache.state;
							if(downloadEnabled && state == CacheItem.CacheState.QUEUED){
								if(item.isRemote() && !item.trackType.isLiveStream()){
									cacheService.queueDownload(item.uri, false);
								}
							}
							else if((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!isPlaying || !matchesCurrent)){
								cacheService.setState(uri, CacheItem.CacheState.STOPPED);
								save = true;
							}
						}
						// The current item's state is then set from the live service: STREAMING or
						// PLAYING while sounding, PAUSED when paused. This step runs even for
						// items the cache did not already contain.
						if(isPlaying && matchesCurrent){
							if(audioService.isPlaying()){
								if(audioService.isStreaming()){
									cacheService.setState(uri, CacheItem.CacheState.STREAMING);
									save = true;
								}
								else{
									cacheService.setState(uri, CacheItem.CacheState.PLAYING);
									save = true;
								}
							}
							else if(audioService.isPaused()){
								cacheService.setState(uri, CacheItem.CacheState.PAUSED);
								save = true;
							}
						}
					}
				}
				else{ //audioService == null
					// Without an audio service only the pin bookkeeping runs. A pinned entry with
					// its file is left alone and does not set save. A pinned entry without a file
					// is unpinned. Non-DOWNLOADED entries are skipped, and DOWNLOADED ones are
					// pinned or reset to NONE as above.
					for(int i = 0, n = playlist.size(); i < n; ++i){
						if(isCancelled()){
							break;
						}
						AudioItem item = playlist.getItem(i);
						if(item == null){
							continue;
						}
						String uri = item.uri;
						if(cacheService.containsItem(uri)){
							CacheItem cache = cacheService.getCacheItem(uri);
							if(cache.pinned){
								boolean keep = keepCache && null != cacheService && null != cache.fileName && cache.fileName.length() > 0 && (new File(cacheService.getFilePath(cache.fileName))).exists();
								if(!keep){
									cacheService.setPinned(uri, false);
								}
								else{
									continue;
								}
							}
							else if(cache.state != CacheItem.CacheState.DOWNLOADED){
								continue;
							}
							else{
								boolean keep = keepCache && null != cacheService && null != cache.fileName && cache.fileName.length() > 0 && (new File(cacheService.getFilePath(cache.fileName))).exists();
								if(keep){
									cacheService.setPinned(uri, true);
								}
								else{
									cacheService.setState(uri, CacheItem.CacheState.NONE);
								}
							}
							save = true;
						}
					}
				}
			}
			else if(null != playlist){
			}
			return save;
		}
		
		@Override
		protected void onCancelled() {
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			// Runs on the main thread, and redraws only for a sync that was neither cancelled nor
			// a no-op.
			if(!isCancelled()){
				if(success){
					if(null != recyclerView){
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if(null != adapter)
							adapter.notifyDataSetChanged();
					}
				}
			}
		}
		
	}
	
	/**
	 * Each receiver field is null exactly while that receiver is unregistered. onStart registers a
	 * receiver only when its field is null, and onStop unregisters it and nulls the field, so
	 * registrations stay paired.
	 */
	private LocalBroadcastManager broadcastManager;
	private CacheSyncTask cacheSyncTask;
	private AudioCacheServiceReceiver cacheReceiver;
	private AudioServiceReceiver audioReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	
	
	/**
	 * Cleared when the cache service disconnects; the adapter gets its cache reference through
	 * setCacheSnapshot instead.
	 */
	private CacheSnapshot cacheSnapshot;
	private String statusText;
	boolean showingTrackInfo;
	private Playlist playlist;
	private SeekBar seekBar;
	private TextView timeCurrent;
	private TextView titleView;
	private int toolbarColor;
	/**
	 * Replaced in onStart from PodcastPreferences on every start.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	private int lastSeekPosition = -536870913;
	private int lastDuration = -536870913;
	private boolean cacheBound;
	private boolean cacheBinding;
	/**
	 * Set by cacheConnection and nulled in onStop. While null, download actions fall back to
	 * starting AudioCacheService with an intent.
	 */
	private AudioCacheService cacheService;
	/**
	 * The three canSet* flags gate context groups 1-3; showShare gates the per-row Share entry and
	 * group 4; showShareAction decides whether the toolbar Share action is kept.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotification = false;
	private boolean canSetAlarm = false;
	private boolean showShare = true;
	private boolean showShareAction = true;
	/**
	 * Builds the text wrapped by the listening_to string as the title, an optional parenthesised
	 * list of album, artist and formatted date, then the URI. For a title "Ep 1" with album "S",
	 * no artist and a date, the text is "Ep 1 (S, <date>) <uri>". A track with no title yields
	 * just its URI, and a null item yields an empty string before wrapping.
	 */
	private String getShareText(AudioItem item) {
		String result = "";
		if(null != item){
			String title = item.title;
			if(null != title && title.length() > 0){
				String album = item.album;
				String artist = item.artist;
				String dateString = item.date;
				boolean hasAlbum = null != album && album.length() > 0;
				boolean hasArtist = null != artist && artist.length() > 0;
				boolean hasDate = null != dateString && dateString.length() > 0;
				// Only present parts are joined, with ", " between them, so no leading or doubled
				// separator appears. For example, artist plus date gives "artist, date".
				if(hasAlbum || hasArtist || hasDate){
					String additional = "";
					if(hasAlbum){
						additional += album;
						if(hasArtist){
							additional += ", " + artist;
						}
						if(hasDate){
							Date date = DateParser.parse(dateString);
							additional += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if(hasArtist){
						additional += artist;
						if(hasDate){
							Date date = DateParser.parse(dateString);
							additional += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if(hasDate){
						Date date = DateParser.parse(dateString);
						additional += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					title += " (" + additional + ")";
				}
				if(title.length() > 0){
					result += title + ' ';
				}
				result += item.uri;
			}
			else{
				String uri = item.uri;
				if(null != uri && uri.length() > 0){
					result = item.uri;
				}
			}
		}
		// Wrapping happens even for an empty result, so the returned string is the formatted
		// listening_to text, not the bare track text.
		result = getString(R.string.listening_to, result);
		return result;
	}
	/**
	 * rt selects the sound (1 ringtone, 2 notification, 3 alarm) and doubles as the
	 * storage-permission request code, so onRequestPermissionsResult can map the answer back. The
	 * pending fields are stored first because the dialog and permission callbacks read them later.
	 * With permission already granted, the sound is set at once and the pending fields are
	 * cleared.
	 */
	private void setSoundWithPermission(int rt, int itemId) {
		pendingType = rt;
		pendingItemId = itemId;
		if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
			// When the system says a rationale is due, the request waits for OK in a confirm
			// dialog. Cancel, or dismissing the dialog, clears the pending request instead.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which){
						case DialogInterface.BUTTON_POSITIVE:
							// Uses the pendingType field rather than rt because the click arrives
							// later. Both hold the same value unless another request replaced it
							// in between.
							ActivityCompat.requestPermissions(Podcast_1607889516_7adf679142.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingType);
							break;
						default:
							pendingType = -1;
							pendingItemId = -1;
							break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingType = -1;
						pendingItemId = -1;
					}
				});
			}
			else{
				ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, rt);
			}
		}
		else{
			// A type other than 1-3 sets nothing but still clears the pending fields.
			switch(rt){
			case 1:
				setRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				setRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				setRingtone(itemId, RingtoneManager.TYPE_ALARM);
				break;
			}
			pendingType = -1;
			pendingItemId = -1;
		}
	}

	/**
	 * Changing system sounds needs the write-settings grant, which cannot be requested through a
	 * runtime dialog. After confirmation, this opens the system settings page for this package
	 * with request code 50. onActivityResult re-checks the grant and resumes
	 * setSoundWithPermission with the parked type and index.
	 */
	private void requestWriteSettings(int rt, int itemId) {
		pendingType = rt;
		pendingItemId = itemId;
			showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch(which){
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
						// The package: URI scopes the settings page to this application's own
						// toggle.
						intent.setData(Uri.parse("package:" + "com.mivorio.dev22397.app142262"));
						startActivityForResult(intent, 50);
						break;
					default:
						pendingType = -1;
						pendingItemId = -1;
						break;
					}
				}
			}, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					pendingType = -1;
					pendingItemId = -1;
				}
			});
	}
	
	/**
	 * Keeps the text in statusText so onSaveInstanceState can carry it over. The title view is
	 * looked up lazily because playTrack and onStop drop the cached reference.
	 */
	private void setStatusText(String text) {
		statusText = text;
		if(null == titleView){
			titleView = (TextView)findViewById(R.id.track_title);
		}
		if(null != titleView){
			titleView.setText(text);
		}
	}
	
	/**
	 * Moves the list's cursor to index, hands the whole list to the audio service and sends it a
	 * play command for that index. The item is read through the adapter, so this relies on
	 * recyclerView having an adapter. A stored progress of 0 or more is passed as SEEK_TO so
	 * playback resumes; a negative one is left out.
	 */
	private void playTrack(int index) {
		if(null != playlist){
			playlist.setCurrentIndex(index);
		}
		EpisodeAdapter adapter = (EpisodeAdapter)recyclerView.getAdapter();
		AudioItem selectedItem = null;
		if(null != adapter){
			selectedItem = (AudioItem)adapter.getItem(index);
		}
		if(selectedItem != null && null != audioService){
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setActive(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, Podcast_1607889516_7adf679142.this, audioService.getClass());
			intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", index);
			if(null != cacheService){
				int seekTo = cacheService.getProgress(selectedItem.uri);
				if(seekTo >= 0){
					intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekTo);
				}
			}
			startService(intent);
			// Dropped so the next setStatusText looks the view up again.
			titleView = null;
			// The play intent itself is used for binding, so a screen that lost its binding
			// rebinds to the service it just started.
			if (!audioBound) {
				audioBinding = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * One listener serves both buttons, so callers switch on which to tell OK (BUTTON_POSITIVE)
	 * from Cancel. Back or outside taps reach onCancel instead.
	 */
	private void showConfirmDialog(String text, DialogInterface.OnClickListener onClick, DialogInterface.OnCancelListener onCancel){
		new android.support.v7.app.AlertDialog.Builder(this)
			.setMessage(text)
			.setPositiveButton(android.R.string.ok, onClick)
			.setNegativeButton(android.R.string.cancel, onClick)
			.setOnCancelListener(onCancel)
			.create()
			.show();
	}

	/**
	 * Checks run in order: external storage mounted, playlist present, index valid and item found,
	 * item not a live stream, and a phone present when the type is ringtone. The first failure
	 * shows a long toast. Only when all pass is SetRingtoneService started with the item, the
	 * playlist folder and the type.
	 */
	private void setRingtone(int itemIndex, int ringtoneType) {
		if(isExternalStorageMounted()){
			if(null != playlist){
				AudioItem item = null;
				if(playlist.isValidIndex(itemIndex)){
					item = playlist.getItem(itemIndex);
				}
				if(item != null){
					if(item.trackType.isLiveStream()){
						String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
					else if(!hasPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE){
						String message = getString(R.string.unable_to_set_ringtone_on_wifi);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
					else{
						Intent i = new Intent(this, SetRingtoneService.class);
						i.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_ITEM", item);
						i.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						i.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(i);
					}
				}
				else{
					String message = getString(R.string.error_could_not_get_selected_item);
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				}
			}
			else{
				String message = getString(R.string.error_no_playlist);
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
		}
		else{
			String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
		return;
	}
	
	/**
	 * Maps the three RingtoneManager types to their display strings and throws
	 * IllegalArgumentException for any other value, so callers must pass one of those three.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name;
		switch(ringtoneType){
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
		}
		return name;
	}

	private static String eventName() {
		// Lower-cases the literal, giving "podcast_event".
		return "Podcast".toLowerCase() + "_event";
	}

	/**
	 * Publishes a freshly built list with this screen's fixed id, the current shuffle mode, repeat
	 * OFF and the episode item class as the manager's current playlist. It then asks the manager
	 * to expand it from the four resource arrays and save to the playlist file afterwards. The
	 * busy indicator starts here and stops on PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607889516_7adf679142.PlaylistManager.action.EXPAND", 
			null, getApplicationContext(), Podcast_1607889516_7adf679142_PlaylistManager.class);
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.id = "Podcast_1607889516_7adf679142/podcast_playlist_41";
		builder.source = Playlist.PlaylistSource.MANUAL;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607889516_7adf679142_Episode";
		Podcast_1607889516_7adf679142_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1607889516_7adf679142_track_files);
		intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1607889516_7adf679142_track_titles);
		intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1607889516_7adf679142_track_descriptions);
		intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1607889516_7adf679142_track_types);
		intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", getPlaylistFileName());
		intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startRefreshing();
	}
	

	/**
	 * Creates the adapter on first use; after that it only swaps the playlist and cache into the
	 * existing one, keeping the view state. The saved scroll position is then reapplied. With both
	 * a playlist and a service present, auto-play runs last.
	 */
	private void refreshAdapter() {
		if(null == recyclerView){
			return;
		}
		if(recyclerView.getAdapter() == null){
			recyclerView.setAdapter(new EpisodeAdapter(this, this, this, playlist, cacheService, R.layout.podcast_list_row_podcast_1607889516_7adf679142));
		}
		else{
			EpisodeAdapter adapter = (EpisodeAdapter)recyclerView.getAdapter();
			if(null != adapter){
				adapter.setPlaylist(playlist);
				if(null != cacheService){
					adapter.setCacheSnapshot(cacheService);
				}
			}
		}
		restoreListPosition();
		if(null != playlist && null != audioService){
			// A launch-requested track takes precedence over autoPlayFirst and is attempted only
			// once, since it is reset to -1 whether or not it played. For example, autoPlayTrack 3
			// with a stopped service plays track 3, then resets.
			if(autoPlayTrack >= 0){
				boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				// Auto-play starts a track only when the service is stopped, or is paused on
				// another list.
				if(audioService.isStopped() || (audioService.isPaused() && !isPlaying)){
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			}
			else if(autoPlayFirst){
				boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				if(audioService.isStopped() || (audioService.isPaused() && !isPlaying)){
					playTrack(0);
				}
			}
			else{
				// Leaving here skips the autoPlayFirst reset below, which only matters when it is
				// already false.
				return;
			}
			autoPlayFirst = false;
		}
	}
	
	/**
	 * Prefers the playlist's mode, then the service's, and falls back to SEQUENTIAL when neither
	 * exists.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = null;
		if(null == shuffleMode){
			if(null != playlist){
				shuffleMode = playlist.shuffleMode;
			}
			else if(null != audioService){
				shuffleMode = audioService.getShuffleMode();
			}
			else{
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Reads the first visible row stored by saveListState from the activity-private preferences.
	 * Missing data gives 0, which scrolls to the top.
	 */
	private void restoreListPosition() {
		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		if(null != pref){
			int listIndex = pref.getInt("listIndex", 0);
			if(null != layoutManager){
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	/**
	 * Stores the first completely visible row, using 0 when none is completely visible. Alongside
	 * it go the playlist's playback state name and current index. commit writes synchronously, so
	 * the values are on disk before onPause returns.
	 */
	private void saveListState() {
		if(null != layoutManager){
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if(listIndex == RecyclerView.NO_POSITION){
				listIndex = 0;
			}
			SharedPreferences pref = getPreferences(MODE_PRIVATE);
			if(null != pref){
				SharedPreferences.Editor editor = pref.edit();
				if(null != editor){
					editor.putInt("listIndex", listIndex);
					if(null != playlist){
						editor.putString("playerState", playlist.state.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * The manager is handed this screen's list object through the static setCurrentPlaylist before
	 * being asked to save it to the shared playlist file.
	 */
	private void requestSavePlaylist() {
		Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607889516_7adf679142.PlaylistManager.action.SAVE", null, this, Podcast_1607889516_7adf679142_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", getPlaylistFileName());
		Podcast_1607889516_7adf679142_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	// Hands the newly loaded playlist to the audio service, keeping the current track if it plays the same list.
	private void updateServicePlaylist(Playlist newPlaylist) {
		// At each call site the playlist field already points at newPlaylist, so the equals test
		// below asks whether the service holds some other object.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if(null != servicePlaylist){
				Playlist.prepare();
				if(!servicePlaylist.equals(playlist)){
					// A service playing a different list keeps it, and newPlaylist is not handed
					// over.
					if(!servicePlaylist.isSamePlaylist(newPlaylist)){
						return;
					}
					// The service's index is reused only when it still points at the item the
					// service is playing. Otherwise the playing item is looked up in the new list
					// by item, then by URI. For example, an item moved from index 4 to 6 by a
					// reload gives newPlaylist a current index of 6. A lookup that still fails
					// leaves the index unchanged.
					int index = servicePlaylist.getCurrentIndex();
					if(index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())){
						AudioItem item = audioService.getCurrentItem();
						if(item != null){
							index = newPlaylist.indexOf(item);
							if(index == -1){
								index = newPlaylist.indexOfUri(item.uri);
							}
						}
						else{
							index = -1;
						}
					}
					if(newPlaylist.isValidIndex(index)){
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service's playback state is copied so the list reports the same playing or
				// paused state as before.
				newPlaylist.state = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}
	
	/**
	 * Posts to handler, so the dialog work runs on the handler's thread even when a lookup
	 * callback arrives elsewhere. The task and pending item are cleared first, and the progress
	 * dialog is removed before the info dialog opens.
	 */
	void showTrackInfo(final AudioItem item, final StreamInfo info) {
		trackInfoTask = null;
		pendingItem = null;
		if(null != handler){
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(GETTING_TRACK_INFO_DIALOG_ID);
					String title, shoutcast;
					// With stream metadata, the song title follows the item title after a blank
					// line, and online status, listener counts, bitrate and limits fill the stream
					// section. Without it, only the item's title and description appear.
					if(info != null && info != StreamInfo.empty()){
						String newline = System.getProperty("line.separator");
						title = item.title;
						if(0 < info.getSongTitle().length()){
							title += newline + newline + info.getSongTitle();
						}
						shoutcast = getString(info.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
							+ newline + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)
							+ newline + getString(R.string.metadata_peak_listeners, info.peakListeners)
							+ newline + getString(R.string.metadata_max_listeners, info.maxListeners)
							+ newline + getString(R.string.metadata_bitrate, info.bitrate);
					}
					else{
						title = item.title;
						shoutcast = "";
					}

					trackTitle = title;
					trackShoutcast = shoutcast;
					trackArtist = "";
					trackAlbum = "";
					trackYear = "";
					trackDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(TRACK_INFO_DIALOG_ID);
					// A live stream with no metadata is remembered, so the next info request for
					// the same URI shows the empty result at once instead of starting another
					// lookup.
					if(item.trackType.isLiveStream() && (info == null || info == StreamInfo.empty()) && isNewBadHtml(item.uri)){
						lastBadHtml = item.uri;
					}
				}
			});
		}
	}
	/**
	 * Applies the mode to both the service and this list, then saves its name under REPEAT_MODE in
	 * the SoundBoardActivity preferences file. A null or empty message, as the options menu
	 * passes, shows no toast.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
		if(null != audioService){
			audioService.setRepeatMode(repeatMode);
		}
		if(null != playlist){
			playlist.repeatMode = repeatMode;
		}
		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev22397.app142262.SoundBoardActivity", Context.MODE_PRIVATE);
		if(null != sharedPreferences){
			SharedPreferences.Editor e = sharedPreferences.edit();
			if(null != e){
				e.putString("REPEAT_MODE", repeatMode.name());
				e.commit();
			}
		}
		showToast(message);
	}
	
	/**
	 * The mode goes to this list and, when the service plays it, to the service's copy. A
	 * non-empty message is shown in the reused toast.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
		if(null != playlist){
			playlist.shuffleMode = shuffleMode;
		}
		if(isPlaybackActive()){
			audioService.getPlaylist().shuffleMode = shuffleMode;
		}
		showToast(message);
	}
	
	/**
	 * A single Toast is created lazily and reused, so rapid toggles change its text rather than
	 * queueing new toasts. Null or empty text is ignored.
	 */
	private void showToast(String toastText) {
		if(null != toastText && toastText.length() > 0){
			if(toast == null){
				int duration = Toast.LENGTH_SHORT;
				toast = Toast.makeText(this, "", duration);
			}
			if(null != toast){
				toast.setText(toastText);
				toast.show();
			}
		}
	}
	
	/**
	 * False for a null URI, so a live item without a URI never starts a lookup from
	 * onPrepareDialog.
	 */
	private boolean isNewBadHtml(String htmlPage) {
		return null != htmlPage && !htmlPage.equals(lastBadHtml);
	}

	/**
	 * Rotation of the default display, captured at the end of onCreate.
	 */
	private int screenRotation = -1;
	/**
	 * Track index from the launch intent's AutoPlayTrack extra. -1 means none, and it is reset to
	 * -1 after its one attempt.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Created during activity construction, so posted runnables run on the main looper.
	 */
	private final Handler handler = new Handler();

	/**
	 * The binder's reference can yield null, and the rest of the method checks for that. A service
	 * with no list, or an empty one, is given this screen's list. A service already holding the
	 * same list is adopted: this screen switches to the service's object so both share one cursor
	 * and state.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			audioService = (AudioService)((ServiceBinder)service).serviceReference.get();
			audioBound = true;
			if(playlist != null && null != audioService){
				Playlist servicePlaylist = audioService.getPlaylist();
				if(null == servicePlaylist || servicePlaylist.size() == 0){
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setActive(true);
				}
				else if(playlist.isSamePlaylist(servicePlaylist)){
					playlist = servicePlaylist;
					audioService.playerType = 2;
					audioService.setActive(true);
					// The adapter may not exist yet if the playlist arrived before the view was
					// set up, hence the null check.
					EpisodeAdapter adapter = (EpisodeAdapter)recyclerView.getAdapter();
					if(adapter != null){
						adapter.setPlaylist(servicePlaylist);
					}
				}
				// A new sync starts each time the service connects, because the playing item's
				// cache states depend on it.
				cacheSyncTask = new CacheSyncTask();
				if(null != cacheSyncTask){
					cacheSyncTask.execute();
				}
				if(autoPlayTrack >= 0){
					// A launch track plays only when the service is stopped, or paused on another
					// list. autoPlayFirst, by contrast, plays track 0 here without checking the
					// service's state.
					if(audioService.isStopped() || (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist()))){
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					autoPlayFirst = false;
				}
				else if(autoPlayFirst){
					playTrack(0);
					autoPlayFirst = false;
				}
			}
			// Rebuilds the options menu so goto_current_track visibility reflects the new service.
			supportInvalidateOptionsMenu();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			audioBound = false;
		}
	};
	
	/**
	 * On connect, the cache service is pointed at the shared cache file and asked to preload this
	 * screen's own file. If the audio service already plays this list it is reactivated. The
	 * adapter receives the cache, and a sync starts. The preload's LOADED broadcast later triggers
	 * another sync.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			cacheService = (AudioCacheService)((ServiceBinder)service).serviceReference.get();
			cacheBound = true;
			if(null != cacheService){
				cacheService.setCurrentFile("audio_cache.dat");
				cacheService.preload("Podcast_1607889516_7adf679142_cache.dat");
			}
			if(audioService != null && null != playlist && playlist.isSamePlaylist(audioService.getPlaylist())){
				audioService.setActive(true);
			}
			EpisodeAdapter adapter = (EpisodeAdapter)recyclerView.getAdapter();
			if(adapter != null){
				adapter.setCacheSnapshot(cacheService);
			}
			cacheSyncTask = new CacheSyncTask();
			if(null != cacheSyncTask){
				cacheSyncTask.execute();
			}
		}

		// On disconnect the adapter loses its cache reference so rows stop querying a service that
		// is gone.
		@Override
		public void onServiceDisconnected(ComponentName className) {
			cacheBound = false;
			cacheSnapshot = null;
			EpisodeAdapter adapter = (EpisodeAdapter)recyclerView.getAdapter();
			if(adapter != null){
				adapter.setCacheSnapshot(null);
			}
		}
	};

	/**
	 * Each tick flips the current-time label between visible and invisible, giving a blinking
	 * display.
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if(timeCurrent != null){
				timeCurrent.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Copies the service position into the seek bar and time label, showing "0:00" when the
	 * position is -1. It re-posts itself every 1000 ms only while the service is playing, so the
	 * loop ends by itself on pause or stop.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService != null && seekBar != null) {
				int position = audioService.getPosition();
				if(position != -1){
					seekBar.setProgress(position);
					if(timeCurrent == null){
						timeCurrent = (TextView)findViewById(R.id.time_current);
					}
					if(timeCurrent != null){
						timeCurrent.setText(TimeFormatter.format(position));
					}
				}
				else{
					seekBar.setProgress(position);
					if(timeCurrent == null){
						timeCurrent = (TextView)findViewById(R.id.time_current);
					}
					if(timeCurrent != null){
						timeCurrent.setText("0:00");
					}
				}
				
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};

	/**
	 * Managed dialog ids shared by showDialog, removeDialog, onCreateDialog and onPrepareDialog.
	 */
	static final int TRACK_INFO_DIALOG_ID = 2;
	static final int GETTING_TRACK_INFO_DIALOG_ID = 3;
	private boolean blinkVisible = false;
	
	/**
	 * Reacts to cache-service broadcasts. Status changes redraw the list. A deletion toasts only
	 * when the URI belongs to this playlist. A LOADED broadcast for either of the two files this
	 * screen uses starts a fresh sync and a redraw. An error toasts its message when non-empty.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)){
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if(null != adapter)
					adapter.notifyDataSetChanged();
			}
			else if("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)){
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if(null != fromUri && fromUri.length() > 0 && null != playlist){
					playlist.indexOfUri(fromUri);
				}
			}
			else if("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)){
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				if(null != fromUri && fromUri.length() > 0 && null != playlist && playlist.indexOfUri(fromUri) != -1){
					String line = getString(R.string.downloaded_file_deleted);
					Toast.makeText(Podcast_1607889516_7adf679142.this, line, Toast.LENGTH_LONG).show();
				}
			}
			else if("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)){
				String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
				if(null != filename && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1607889516_7adf679142_cache.dat"))){
					cacheSyncTask = new CacheSyncTask();
					if(null != cacheSyncTask){
						cacheSyncTask.execute();
					}
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if(null != adapter)
						adapter.notifyDataSetChanged();
				}
			}
			else if("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)){
			}
			else if("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)){
				String message = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
				if(null != message && message.length() > 0){
					Toast.makeText(Podcast_1607889516_7adf679142.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Drops every broadcast unless the service is playing this screen's list, so another screen's
	 * playback never moves this seek bar. State changes redraw the rows. Position updates move the
	 * seek bar and time label, using 0 when the extra is missing. Errors go to the status line.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(!isPlaybackActive()){
				return;
			}
			if("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)){
				intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
				intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if(null != adapter)
					adapter.notifyDataSetChanged();
			}
			else if("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)){
				if(null != seekBar){
					int position = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					if(timeCurrent == null){
						timeCurrent = (TextView)findViewById(R.id.time_current);
					}
					if(timeCurrent != null){
						timeCurrent.setText(TimeFormatter.format(position));
					}
				}
			}
			else if("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)){
			}
			else if("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)){
				
			}
			else if("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)){
				String message = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
				if(null != message){
					setStatusText(message);
				}
			}
		}
	}

	/**
	 * True only when both the service and a playlist exist and the service holds the same list.
	 */
	private boolean isPlaybackActive() {
		return null != audioService && null != playlist && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private AudioService audioService;
	
	/**
	 * Handles playlist-manager results. LOADED and EXPANDED both install the manager's current
	 * playlist. NOT_LOADED falls back to expanding from resources. An ERROR status of
	 * ERROR_EXPANDING stops the busy indicator.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.mivorio.dev22397.app142262.Podcast_1607889516_7adf679142.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)){
				Playlist.ShuffleMode shuffleMode;
				Playlist.RepeatMode repeatMode;
				// Computed against the old list before it is replaced. It is true when a service
				// exists and holds either no list or this one.
				boolean isAudioPlaylist = !(audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist));
				
				// Repeat and shuffle are read from the old list first and carried over, because
				// the loaded list replaces the object they live in.
				repeatMode = (null != playlist) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
				shuffleMode = getShuffleMode();
				
				Playlist loadedPlaylist = Podcast_1607889516_7adf679142_PlaylistManager.getCurrentPlaylist();
				if(null != loadedPlaylist){
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					updateServicePlaylist(playlist);
					
					refreshAdapter();
					// Only the LOADED path saves right away; EXPAND was already asked to save
					// after expanding.
					requestSavePlaylist();
					if(isAudioPlaylist){
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					
					supportInvalidateOptionsMenu();
				}
			}
			else if("com.mivorio.dev22397.app142262.Podcast_1607889516_7adf679142.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)){
				expandPlaylist();
			}
			else if("com.mivorio.dev22397.app142262.Podcast_1607889516_7adf679142.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)){
				Playlist.ShuffleMode shuffleMode;
				Playlist.RepeatMode repeatMode;
				boolean isAudioPlaylist = !(audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist));
				
				repeatMode = (null != playlist) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
				shuffleMode = getShuffleMode();

				Playlist loadedPlaylist = Podcast_1607889516_7adf679142_PlaylistManager.getCurrentPlaylist();
				if(null != loadedPlaylist){
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					updateServicePlaylist(playlist);
					refreshAdapter();
					if(isAudioPlaylist){
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
				// The indicator stops even when the manager had no list to hand over.
				stopRefreshing();
			}
			else if("com.mivorio.dev22397.app142262.Podcast_1607889516_7adf679142.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)){
			}
			else if("com.mivorio.dev22397.app142262.Podcast_1607889516_7adf679142.PlaylistManager.broadcast.ERROR".equals(action)){
				String statusText = intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS");
				if(null != statusText){
					// The status arrives as an enum constant name and is parsed back with valueOf.
					PlaylistStatus status = PlaylistStatus.valueOf(statusText);
					switch(status){
					default:
						break;
					case ERROR_EXPANDING:
						stopRefreshing();
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Fills the lookup_failed format with the item's title.
	 */
	private String getLookupFailedMessage(AudioItem holder) {
		return String.format(getString(R.string.lookup_failed), holder.title);
	}

	@Override
	protected void onToolbarSwatchReady(int color, int textColor) {
		// -1 means the swatch gave no colour, so the previous toolbar colour is kept.
		if(color != -1){
			toolbarColor = color;
		}
	}

	private static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * Below API 23 the write-settings permission is granted at install, so only newer systems need
	 * Settings.System.canWrite.
	 */
	private boolean canWriteSettings() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		}
		else{
			return true;
		}
	}

	/**
	 * A null telephony manager counts as having a phone; only PHONE_TYPE_NONE blocks the ringtone
	 * type in setRingtone.
	 */
	private boolean hasPhone() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Expands the refresh item's action view when the menu exists. Otherwise it records the
	 * request in progressWhenReady, and onCreateOptionsMenu starts the indicator once the item is
	 * found.
	 */
	private void startRefreshing() {
		boolean startWhenReady;
		if(null != refreshItem){
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
			startWhenReady = false;
		}
		else{
			startWhenReady = true;
		}
		progressWhenReady = startWhenReady;
	}

	/**
	 * Also clears the deferred request, so a menu built later does not start the indicator.
	 */
	private void stopRefreshing(){
		if(null != refreshItem){
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
		}
		progressWhenReady = false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 50 is the request code that requestWriteSettings uses. With the grant in place, a
		// still-pending type and index resume setSoundWithPermission, which may then ask for
		// storage permission. Without the grant, the pending request is dropped.
		case 50:
			if(canWriteSettings()){
				if(pendingType != -1 && pendingItemId != -1){
					setSoundWithPermission(pendingType, pendingItemId);
				}
			}
			else{
				pendingType = -1;
				pendingItemId = -1;
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if(view != null)
			switch(view.getId()){
			// Play hands this list to the service and plays its current index, or 0 without a
			// playlist. Pause and stop are forwarded only when a service is bound.
			case R.id.play:
				if(audioService != null){
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					Intent play = new Intent(audioService.getPlayAction(), null, Podcast_1607889516_7adf679142.this, audioService.getClass());
					play.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					play.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
					startService(play);
					eventName();
					getActivityTitleForAnalytics();
				}
				break;
			case R.id.pause:
				if(audioService != null){
					startService(new Intent(audioService.getPauseAction(), null, Podcast_1607889516_7adf679142.this, audioService.getClass()));
					break;
				}
				break;
			case R.id.stop:
				if(audioService != null){
					startService(new Intent(audioService.getStopAction(), null, Podcast_1607889516_7adf679142.this, audioService.getClass()));
					break;
				}
				break;
			// Previous and Next go through the service when it plays this list. Otherwise they
			// only move this list's cursor and redraw; with no playlist they show an error toast.
			case R.id.prev:
				if(isPlaybackActive()){
					startService(new Intent(audioService.getPreviousAction(), null, Podcast_1607889516_7adf679142.this, audioService.getClass()));
					break;
				}
				if(null != playlist){
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if(null != adapter)
						adapter.notifyDataSetChanged();
				}
				else{
					String message = getString(R.string.error_no_playlist);
					Toast.makeText(Podcast_1607889516_7adf679142.this, message, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if(isPlaybackActive()){
					startService(new Intent(audioService.getNextAction(), null, Podcast_1607889516_7adf679142.this, audioService.getClass()));
					break;
				}
				if(null != playlist){
					playlist.advance(Playlist.AdvanceMode.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if(null != adapter)
						adapter.notifyDataSetChanged();
				}
				else{
					String message = getString(R.string.error_no_playlist);
					Toast.makeText(Podcast_1607889516_7adf679142.this, message, Toast.LENGTH_LONG).show();
				}
				break;
			// Shuffle toggles between SEQUENTIAL and SHUFFLE based on the effective mode from
			// getShuffleMode, with a toast for each.
			case R.id.indicator_shuffle:
				{
					String message;
					if(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL){
						Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
						message = getString(R.string.audio_shuffle_is_on);
						setShuffleMode(shuffleMode, message);
					}
					else{
						Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
						message = getString(R.string.audio_shuffle_is_off);
						setShuffleMode(shuffleMode, message);
					}
				}
				break;
			case R.id.indicator_repeat:
				// A missing playlist or mode counts as OFF, so repeat cycles OFF, ONE_TRACK,
				// ALL_TRACKS and back to OFF, with a toast for each step.
				Playlist.RepeatMode repeatMode = (null != playlist && null != playlist.repeatMode) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
				{
					String message;
					switch(repeatMode){
					case OFF:
						message = getString(R.string.repeating_current_song);
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, message);
						break;
					case ONE_TRACK:
						message = getString(R.string.repeating_all_songs);
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, message);
						return;
					case ALL_TRACKS:
						message = getString(R.string.repeat_is_off);
						setRepeatMode(Playlist.RepeatMode.OFF, message);
						break;
					default:
						break;
					}
				}
				break;
			}
	}

	/**
	 * Each entry's item id is the track index and its group id the action, as set in
	 * onCreateContextMenu: 1-3 set a sound, 4 shares, 6 shows info, 11 downloads and plays, 12
	 * downloads, 13 cancels a download, 14-15 play, 16 pauses, 17 stops, 18 rewinds and 19
	 * deletes. Unknown groups and id -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if(itemId == -1){
			return super.onContextItemSelected(item);
		}
		boolean trackEvent = false;
		int groupId = item.getGroupId();
		switch(groupId) {
		case 1:
			if(canSetRingtone){
				// The settings grant is checked first; the storage permission is handled next
				// inside setSoundWithPermission.
				if(canWriteSettings()){
					setSoundWithPermission(1, itemId);
				}
				else{
					requestWriteSettings(1, itemId);
				}
			}
			break;
		case 2:
			if(canSetNotification){
				if(canWriteSettings()){
					setSoundWithPermission(2, itemId);
				}
				else{
					requestWriteSettings(2, itemId);
				}
			}
			break;
		case 3:
			if(canSetAlarm){
				if(canWriteSettings()){
					setSoundWithPermission(3, itemId);
				}
				else{
					requestWriteSettings(3, itemId);
				}
			}
			break;
		case 4:
			if(showShare){
				int msg = 0;
				String shareText = null;
				Intent shareIntent = null;
				if(null != playlist){
					AudioItem shareItem = playlist.getItem(itemId);
					if(shareItem != null){
						shareText = getShareText(shareItem);
						// Falls back to a listening_to line built from the activity title when the
						// item gave no text.
						if(shareText.length() == 0){
							shareText = getString(R.string.listening_to, AppHelper.getActivityTitle(this, activityIndex));
						}
						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
					}
					else{
						msg = R.string.error_could_not_get_selected_item;
					}
				}
				else{
					msg = R.string.error_no_playlist;
				}
				if(msg != 0){
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				}
				if(shareIntent != null){
					startActivity(shareIntent);
				}
			}
			break;
		case 6:
			if(null != playlist){
				AudioItem infoItem = playlist.getItem(itemId);
				if(infoItem != null){
					pendingItem = infoItem;
					// The lookup starts in onPrepareDialog, which runs when this dialog is shown.
					showDialog(GETTING_TRACK_INFO_DIALOG_ID);
				}
			}
			break;
		case 11:
			if(null != playlist){
				AudioItem downloadItem = playlist.getItem(itemId);
				if(downloadItem != null && downloadItem.isRemote() && !downloadItem.trackType.isLiveStream()){
					// Each download-and-play gets a fresh request code so its autoplay
					// PendingIntent stays separate. With the cache service bound, the download is
					// queued directly; otherwise the service is started with a DOWNLOAD intent
					// carrying the URI, the autoplay flag and the PendingIntent.
					int requestCode = RequestCodes.next();
					PendingIntent autoPlayIntent = createPlayPendingIntent(Podcast_1607889516_7adf679142.this, playlist, itemId, downloadItem.title, requestCode);
					if(null != autoPlayIntent){
						if(null != cacheService){
							cacheService.queueDownloadWithOptions(downloadItem.uri, false, true, autoPlayIntent);
						}
						else{
							Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", downloadItem.uri);
							intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
							intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", autoPlayIntent);
							startService(intent);
						}
						trackEvent = true;
					}
					else{
						String msg = getString(R.string.error_unable_to_start_audio_service);
						Toast.makeText(Podcast_1607889516_7adf679142.this, msg, Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		case 12:
			if(null != playlist){
				AudioItem downloadItem = playlist.getItem(itemId);
				if(downloadItem != null && downloadItem.isRemote() && !downloadItem.trackType.isLiveStream()){
					if(null != cacheService){
						cacheService.queueDownload(downloadItem.uri, false);
					}
					else{
						Intent i = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						i.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", downloadItem.uri);
						i.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
						startService(i);
					}
				}
			}
			break;
		case 13:
			if(null != playlist && null != cacheService){
				AudioItem cancelItem = playlist.getItem(itemId);
				if(null != cancelItem){
					cacheService.cancelDownload(cancelItem.uri);
				}
			}
			break;
		case 14:
		case 15:
			playTrack(itemId);
			trackEvent = true;
			break;
		case 16:
			if(audioService != null && null != playlist){
				// Pause and stop act only when this row is the current item of the list the
				// service is playing; otherwise the choice does nothing.
				boolean isPlaybackActive = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(itemId);
				if(isPlaybackActive){
					audioService.playerType = 2;
					audioService.setActive(true);
					Intent pause = new Intent(audioService.getPauseAction(), null, Podcast_1607889516_7adf679142.this, audioService.getClass());
					startService(pause);
				}
			}
			break;
		case 17:
			if(audioService != null && null != playlist){
				boolean isPlaybackActive = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(itemId);
				if(isPlaybackActive){
					audioService.playerType = 2;
					audioService.setActive(true);
					Intent stop = new Intent(audioService.getStopAction(), null, Podcast_1607889516_7adf679142.this, audioService.getClass());
					startService(stop);
				}
			}
			break;
		case 18:
			if(audioService != null && null != playlist){
				boolean changed = false;
				// Rewind seeks the service to 0 when this row is playing, and zeroes the stored
				// progress so the next playTrack does not resume mid-track. The rows are redrawn
				// only if something changed.
				boolean isPlaybackActive = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(itemId);
				if(isPlaybackActive){
					audioService.playerType = 2;
					audioService.setActive(true);
					audioService.seekTo(0);
					if(null != cacheService){
						cacheService.setProgress(playlist.getUri(itemId), 0);
					}
					changed = true;
				}
				else{
					if(null != cacheService){
						cacheService.setProgress(playlist.getUri(itemId), 0);
						changed = true;
					}
				}
				if(changed){
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if(null != adapter)
						adapter.notifyDataSetChanged();
				}
			}
			break;
		case 19:
			if(null != playlist){
				AudioItem deleteItem = playlist.getItem(itemId);
				if(null != deleteItem){
					if(null != cacheService){
						// With the cache service unbound, deletion is requested by starting it
						// with a DELETE intent for the URI.
						cacheService.deleteCache(deleteItem.uri);
					}
					else{
						Intent i = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						i.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", deleteItem.uri);
						startService(i);
					}
				}
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}
		if(trackEvent){
			eventName();
			getActivityTitleForAnalytics();
		}
		// Every handled group reports the item as consumed, even when its guard skipped the
		// action.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before onStart registers the receivers with it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Podcast_1607889516_7adf679142_activity_title);
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		// Resolved once, so a value already set is not looked up again.
		if(activityIndex == -1)
			activityIndex = AppHelper.getActivityIndex(this);
		boolean examineIntent;
		// Restores the track-info dialog text, the status line and the menu flags. The keys must
		// match those written in onSaveInstanceState. A pending lookup or an open info dialog sets
		// examineIntent, which forces a fresh playlist load below.
		if(savedInstanceState != null){
			boolean wasShowing = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = wasShowing;
			
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if(pendingItem != null){
				examineIntent = true;
			}
			else{
				examineIntent = wasShowing;
			}
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			int y = savedInstanceState.getInt("TrackInfoScrollY", 0);
			trackInfoScrollY = y;
			String status = savedInstanceState.getString("StatusText");
			statusText = status;
			if(status != null){
				setStatusText(statusText);
			}
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else{
			examineIntent = false;
		}
		Intent intent = getIntent();
		if(null != intent){
			// -1 when the launch intent has no AutoPlayTrack extra.
			this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayFirst = false;
		// If the manager is not already loading, the list comes either from the saved file, for
		// expandable lists, or straight from the four resource arrays, which are built and shown
		// at once. If a load is already running, only the menu flags are restored and the
		// indicator is restarted while the manager is expanding.
		if(!Podcast_1607889516_7adf679142_PlaylistManager.isLoading(this)){
			playlistExpandable = Playlist.isExpandable(
				this, 
				R.array.Podcast_1607889516_7adf679142_track_types,
				R.array.Podcast_1607889516_7adf679142_track_files);
			if(playlistExpandable){
				boolean needAction = true;
				needRefreshAction = needAction;
				// 0 when restoring dialog state or a pending lookup, otherwise 86,400,000 ms.
				long maxAge = showingTrackInfo || examineIntent ? 0 : 24 * 60 * 60 * 1000; // 24 hours
				startPlaylistLoad(maxAge);
			}
			else{
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.id = "Podcast_1607889516_7adf679142/podcast_playlist_41";
				Playlist.PlaylistBuilder resourceBuilder = builder.withResources(
						this, 
						R.array.Podcast_1607889516_7adf679142_track_files,
						R.array.Podcast_1607889516_7adf679142_track_titles,
						R.array.Podcast_1607889516_7adf679142_track_descriptions,
						R.array.Podcast_1607889516_7adf679142_track_types);
				resourceBuilder.source = Playlist.PlaylistSource.MANUAL;
				resourceBuilder.shuffleMode = getShuffleMode();
				resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
				resourceBuilder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607889516_7adf679142_Episode";
				playlist = resourceBuilder.build();
				refreshAdapter();
			}
		}
		else{
			if(savedInstanceState == null){
				playlistExpandable = Playlist.isExpandable(
					this, 
					R.array.Podcast_1607889516_7adf679142_track_types,
					R.array.Podcast_1607889516_7adf679142_track_files);
				needRefreshAction = playlistExpandable;
			}
			if(Podcast_1607889516_7adf679142_PlaylistManager.isExpanding(this))
				startRefreshing();
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		findViewById(R.id.contentAdLayout);
		AdManager.loadAd();
		// The display rotation is recorded at the end of onCreate.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if(null != display){
			screenRotation = display.getRotation();
		}
	}

	/**
	 * Builds the long-press menu for a valid row, offering only what the cache and playback state
	 * allow. Remote items not yet cached get download, cancel, stream, pause, stop and rewind
	 * entries. Local or cached items get play, pause, stop, rewind and delete. With no cache
	 * service, only Share can appear. For example, a remote item in STREAMING state gets Download
	 * but not Download and play or Stream.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, int trackIndex) {
		if(playlist != null && playlist.isValidIndex(trackIndex)){
			AudioItem item = playlist.getItem(trackIndex);
			if(item != null){
				menu.setHeaderTitle(item.title);
			}
			else{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if(null != cacheService){
				if(item != null && item.isRemote() && !item.isLocal() && !cacheService.isCached(item.uri)){
					if(downloadEnabled){
						boolean canDownload = false;
						String uri = item.uri;
						if(null != cacheService){
							CacheItem.CacheState state = cacheService.getState(uri);
							// Downloading is offered unless the item is queued, downloading,
							// downloaded or playing; streaming is still allowed.
							canDownload = state != CacheItem.CacheState.QUEUED && state != CacheItem.CacheState.DOWNLOADING && state != CacheItem.CacheState.DOWNLOADED && state != CacheItem.CacheState.PLAYING;
						}
						if(canDownload){
							if(cacheService.getState(item.uri) != CacheItem.CacheState.STREAMING){
								menu.add(11, trackIndex, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, trackIndex, 0, R.string.audio_context_menu_download);
						}
					}
					String uri = item.uri;
					boolean canCancelDownload = null != cacheService && cacheService.getState(uri) == CacheItem.CacheState.DOWNLOADING;
					if(canCancelDownload){
						menu.add(13, trackIndex, 0, R.string.audio_context_menu_cancel_download);
					}
					boolean canStream = false;
					if(null != cacheService){
						CacheItem.CacheState state = cacheService.getState(item.uri);
						canStream = state != CacheItem.CacheState.STREAMING && state != CacheItem.CacheState.DOWNLOADING && state != CacheItem.CacheState.DOWNLOADED && state != CacheItem.CacheState.PLAYING;
					}
					if(canStream){
						menu.add(14, trackIndex, 0, R.string.audio_context_menu_stream);
					}

					boolean isPlaybackActive = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(trackIndex);
					if(isPlaybackActive && audioService.isPlaying()){
						menu.add(16, trackIndex, 0, R.string.audio_context_menu_pause);
					}
					if(isPlaybackActive && (audioService.isPlaying() || audioService.isPaused())){
						menu.add(17, trackIndex, 0, R.string.audio_context_menu_stop);
						if(audioService != null && audioService.getPosition() > 0){
							menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
						}
					}
					else if(cacheService.getProgress(item.uri) > 0){
						menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
					}
				}
				else{
					boolean isPlaybackActive = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(trackIndex);
					// For local or cached items, pause and stop follow the list's own state. Play
					// is hidden only while this row is the service's current item and the state is
					// Playing.
					AudioService.PlaybackState state = playlist.state;
					if(!isPlaybackActive || state != AudioService.PlaybackState.Playing){
						menu.add(15, trackIndex, 0, R.string.audio_context_menu_play);
					}
					if(isPlaybackActive){
						if(state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing){
							menu.add(16, trackIndex, 0, R.string.audio_context_menu_pause);
						}
						if(state != AudioService.PlaybackState.Stopped){
							menu.add(17, trackIndex, 0, R.string.audio_context_menu_stop);
						}
						if(audioService != null && audioService.getPosition() > 0){
							menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
						}
					}
					else if(cacheService.getProgress(item.uri) > 0){
						menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
					}
					if(item != null && cacheService.isCached(item.uri)){
						menu.add(19, trackIndex, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			if(showShare){
				menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * The info dialog is built once and reused until removed; OK and cancel both clear
	 * showingTrackInfo so it is not restored after recreation. The progress dialog's cancel aborts
	 * the running lookup and removes the dialog, so the next show builds a new one.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case TRACK_INFO_DIALOG_ID:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = (new android.support.v7.app.AlertDialog.Builder(this))
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showingTrackInfo = false;
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						showingTrackInfo = false;
					}		
				})
				.create();
			break;
		case GETTING_TRACK_INFO_DIALOG_ID:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(null != trackInfoTask){
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						pendingItem = null;
						removeDialog(GETTING_TRACK_INFO_DIALOG_ID);
					}
				}
			});
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The Share action is pinned to the toolbar or removed. The refresh item is kept only when
	 * needRefreshAction is set, and a start deferred by startRefreshing begins here once the item
	 * exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if(showShareAction){
			MenuItem item = menu.findItem(R.id.share);
			if(item != null){
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if(item != null){
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else{
			menu.removeItem(R.id.share);
		}
		if(needRefreshAction){
			refreshItem = menu.findItem(R.id.refresh);
			if(progressWhenReady){
				startRefreshing();
			}
		}
		else{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		findViewById(R.id.contentAdLayout);
		AdManager.loadAd();
	}

	/**
	 * The lookup is cancelled and the service reference dropped before the superclass tears the
	 * activity down.
	 */
	@Override
	public void onDestroy() {
		if(null != trackInfoTask){
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu's shuffle and repeat choices pass a null message, so unlike the indicator
		// buttons they show no toast. With no playlist they fall through to the superclass.
		switch (item.getItemId()){
		case R.id.shuffle_mode_on:
			if(null != playlist){
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				setShuffleMode(shuffleMode, null);
				return true;
			}
			break;
		case R.id.shuffle_mode_off:
			if(null != playlist){
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				setShuffleMode(shuffleMode, null);
				return true;
			}
			break;
		case R.id.repeat_mode_all:
			if(null != playlist){
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
				setRepeatMode(repeatMode, null);
				return true;
			}
			break;
		case R.id.repeat_mode_single:
			if(null != playlist){
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
				setRepeatMode(repeatMode, null);
				return true;
			}
			break;
		case R.id.repeat_mode_off:
			if(null != playlist){
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				setRepeatMode(repeatMode, null);
				return true;
			}
			break;
		// Opens the episode screen on the service's current index when the service plays this list
		// and a track is current; in every other case it only shows a toast. The list is published
		// first so the episode screen reads the same object.
		case R.id.goto_current_track:
			{
				if(null != playlist && null != audioService){
					boolean isPlaybackActive = playlist.isSamePlaylist(audioService.getPlaylist());
					int trackIndex = playlist.getCurrentIndex();
					if(isPlaybackActive && trackIndex != -1){
						Intent intent = new Intent(Podcast_1607889516_7adf679142.this, Podcast_1607889516_7adf679142_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", trackIndex);
						Podcast_1607889516_7adf679142_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
						return true;
					}
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				return true;
			}
		case R.id.refresh:
			// The scroll position is saved before the reload so it can be restored when the new
			// list arrives.
			saveListState();
			expandPlaylist();
			eventName();
			getActivityTitleForAnalytics();
			return true;
		case R.id.share:
			{
				String shareText = "";
				// Prefers the service's now-playing text, skipping the no_track placeholder,
				// followed by the current URI. Without a loaded track it uses this list's current
				// item, and as a last resort the activity title.
				if(null != audioService && audioService.hasTrack()){
					String title = audioService.getNowPlayingText();
					if(title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))){
						shareText = getString(R.string.listening_to, title);
					}
					AudioItem currentItem = audioService.getCurrentItem();
					if(null != currentItem){
						if(shareText.length() > 0){
							shareText += ' ';
						}
						shareText += currentItem.uri;
					}
				}
				else if(null != playlist && playlist.getCurrentIndex() != -1){
					AudioItem currentItem = playlist.getCurrentItem();
					shareText = getShareText(currentItem);
				}
				if(shareText.length() == 0){
					shareText = getString(R.string.listening_to, AppHelper.getActivityTitle(this, activityIndex));
				}
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
				startActivity(shareIntent);
			}
			return true;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			return true;
		case R.id.stop:
			if(audioService != null){
				Intent stopIntent = new Intent(audioService.getStopAction(), null, Podcast_1607889516_7adf679142.this, audioService.getClass());
				startService(stopIntent);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Saves the scroll row and playback state on every pause, so restoreListPosition can
		// return to it.
		saveListState();
		retaining = false;
	}
	
	/**
	 * Runs on each showDialog. For the info dialog, every section (artist, album, year, stream,
	 * description) is hidden along with its heading and divider when its text is empty. For the
	 * progress dialog, a new lookup starts on every call.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch(id) {
		case TRACK_INFO_DIALOG_ID:
			if(showingTrackInfo && null != trackInfoView){
				String text;
				TextView tv;
				tv = (TextView)trackInfoView.findViewById(R.id.title_text);
				if(null != tv){
					String title = trackTitle;
					// A missing title is replaced by the track_has_no_title text rather than left
					// blank.
					if(null == title || title.length() == 0){
						title = getString(R.string.track_has_no_title);
					}
					text = title;
					tv.setText(text);
				}
				{
					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View divider = trackInfoView.findViewById(R.id.artist_line);
					tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if(trackArtist != null && trackArtist.length() > 0 ){
						if(heading != null){
							heading.setVisibility(View.VISIBLE);
						}
						if(divider != null){
							divider.setVisibility(View.VISIBLE);
						}
						if(tv != null){
							text = trackArtist;
							tv.setText(text);
							tv.setVisibility(View.VISIBLE);
						}
					}
					else{
						if(heading != null){
							heading.setVisibility(View.GONE);
						}
						if(divider != null){
							divider.setVisibility(View.GONE);
						}
						if(tv != null){
							tv.setVisibility(View.GONE);
						}
					}
				}

				{
					View heading = trackInfoView.findViewById(R.id.album_heading);
					View divider = trackInfoView.findViewById(R.id.album_line);
					tv = (TextView)trackInfoView.findViewById(R.id.album_text);
					if(trackAlbum != null && trackAlbum.length() > 0 ){
						if(heading != null){
							heading.setVisibility(View.VISIBLE);
						}
						if(divider != null){
							divider.setVisibility(View.VISIBLE);
						}
						if(tv != null){
							text = trackAlbum;
							tv.setText(text);
							tv.setVisibility(View.VISIBLE);
						}
					}
					else{
						if(heading != null){
							heading.setVisibility(View.GONE);
						}
						if(divider != null){
							divider.setVisibility(View.GONE);
						}
						if(tv != null){
							tv.setVisibility(View.GONE);
						}
					}
				}
				{
					View heading = trackInfoView.findViewById(R.id.year_heading);
					View divider = trackInfoView.findViewById(R.id.year_line);
					tv = (TextView)trackInfoView.findViewById(R.id.year_text);
					if(trackYear != null && trackYear.length() > 0 ){
						if(heading != null){
							heading.setVisibility(View.VISIBLE);
						}
						if(divider != null){
							divider.setVisibility(View.VISIBLE);
						}
						if(tv != null){
							text = trackYear;
							tv.setText(text);
							tv.setVisibility(View.VISIBLE);
						}
					}
					else{
						if(heading != null){
							heading.setVisibility(View.GONE);
						}
						if(divider != null){
							divider.setVisibility(View.GONE);
						}
						if(tv != null){
							tv.setVisibility(View.GONE);
						}
					}
				}
				{
					View heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View divider = trackInfoView.findViewById(R.id.shoutcast_line);
					tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if(trackShoutcast != null && trackShoutcast.length() > 0 ){
						if(heading != null){
							heading.setVisibility(View.VISIBLE);
						}
						if(divider != null){
							divider.setVisibility(View.VISIBLE);
						}
						if(tv != null){
							text = trackShoutcast;
							tv.setText(text);
							tv.setVisibility(View.VISIBLE);
						}
					}
					else{
						if(heading != null){
							heading.setVisibility(View.GONE);
						}
						if(divider != null){
							divider.setVisibility(View.GONE);
						}
						if(tv != null){
							tv.setVisibility(View.GONE);
						}
					}
				}
				{
					View heading = trackInfoView.findViewById(R.id.description_heading);
					View divider = trackInfoView.findViewById(R.id.description_line);
					tv = (TextView)trackInfoView.findViewById(R.id.description_text);
					if(trackDescription != null && trackDescription.length() > 0){
						if(heading != null){
							heading.setVisibility(View.VISIBLE);
						}
						if(divider != null){
							divider.setVisibility(View.VISIBLE);
						}
						if(tv != null){
							text = trackDescription;
							tv.setText(text);
							tv.setVisibility(View.VISIBLE);
							final ScrollView scroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if(null != scroll){
								// The scroll is posted so it runs after layout, when the restored
								// offset can be reached.
								scroll.post(new Runnable() {
									@Override
									public void run() {
										scroll.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					}
					else{
						if(heading != null){
							heading.setVisibility(View.GONE);
						}
						if(divider != null){
							divider.setVisibility(View.GONE);
						}
						if(tv != null){
							tv.setVisibility(View.GONE);
						}
					}
				}
			}
			break;
		case GETTING_TRACK_INFO_DIALOG_ID:
			if(null != pendingItem){
				AudioItem item = pendingItem;
				// Live streams use a MetadataTask unless the URI already failed, in which case the
				// empty result is shown at once. Assets are read through a file descriptor, and
				// everything else goes through UrlInfoTask with the URI.
				if(item.trackType.isLiveStream()){
					final boolean isNewBadHtml = isNewBadHtml(item.uri);
					if(isNewBadHtml){
						pendingItem = item;
						MetadataTask task = new MetadataTask(new Podcast_1607889516_7adf679142_StreamInfoListener(this, item));
						trackInfoTask = task;
						task.execute(item.uri);
					}
					else{
						showTrackInfo(item, StreamInfo.empty());
					}
				}
				else{
					pendingItem = item;
					TrackInfoCallback listener = new Podcast_1607889516_7adf679142_TrackInfoCallback(this, item);
					Object task;
					if(item.isAsset()){
						task = new AssetInfoTask(listener);
						trackInfoTask = (AssetInfoTask)task;
						try{
							String fileName = item.uri;
							String folder = (null != playlist) ? playlist.folder : null;
							// A non-empty playlist folder prefixes the asset name, so folder
							// "audio" with URI "ep1.mp3" opens "audio/ep1.mp3".
							if(null != folder && !"".equals(folder)){
								fileName = folder + '/' + fileName;
							}
							AssetFileDescriptor afd = getAssets().openFd(fileName);
							((AssetInfoTask)task).execute(afd);
						}
						catch(IOException x){
							// An unreadable asset clears the lookup state and posts the item's
							// own title and description.
							x.printStackTrace();
							trackInfoTask = null;
							pendingItem = null;
							if(null != handler){
								handler.post(new Podcast_1607889516_7adf679142_ShowItemInfoRunnable(Podcast_1607889516_7adf679142.this, item));
							}
						}
					}
					else{
						task = new UrlInfoTask(listener);
						trackInfoTask = (UrlInfoTask)task;
						((UrlInfoTask)task).execute(item.uri);
					}
				}
			}
			else{
				// With no pending item, the progress dialog closes with a failure toast.
				if(null != handler){
					handler.post(new Podcast_1607889516_7adf679142_TrackInfoFailedToast(this));
				}
			}	
			break;	
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// goto_current_track is visible only when the service plays this list and a current index
		// exists; supportInvalidateOptionsMenu makes this run again.
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if(null != item){
			boolean visible = null != playlist && null != audioService && playlist.isSamePlaylist(audioService.getPlaylist())
				&& playlist.getCurrentIndex() != -1;
			item.setVisible(visible);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The request code is the sound type passed by setSoundWithPermission. Only a non-empty
		// result whose first entry is granted sets the sound, so an interrupted request with empty
		// results does nothing. Other codes go to the superclass. The pending fields are cleared
		// on every path.
		switch(requestCode){
		case 1:
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				setRingtone(pendingItemId, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 2:
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				setRingtone(pendingItemId, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case 3:
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				setRingtone(pendingItemId, RingtoneManager.TYPE_ALARM);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
		pendingType = -1;
		pendingItemId = -1;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// For expandable lists, an expanded-but-unsaved state is expanded again, and a saved one
		// is reloaded with a 24-hour max age (86,400,000 ms).
		if(playlistExpandable){
			AdManager.onActivityRestart();
			PlaylistStatus status = Podcast_1607889516_7adf679142_PlaylistManager.readStatus(this);
			if(status == PlaylistStatus.EXPANDED){
				expandPlaylist();
			}
			else if(status == PlaylistStatus.SAVED){
				startPlaylistLoad(24 * 60 * 60 * 1000); // 24 hours
			}
		}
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
	public Object onRetainCustomNonConfigurationInstance() {
		// Cleared again in onPause.
		retaining = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Writes the keys onCreate reads back. The scroll offset is taken from the live dialog only
	 * while it is showing; otherwise no offset is written and onCreate falls back to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		AudioItem item = pendingItem;
		if(item != null){
			outState.putParcelable("GettingTrackInfo", item);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if(showingTrackInfo && null != trackInfoView){
			View dialogContent = trackInfoView.findViewById(R.id.scrollview);
			if(null != dialogContent){
				int scrollY = dialogContent.getScrollY();
				trackInfoScrollY = scrollY;
				outState.putInt("TrackInfoScrollY", scrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);
		boolean progress = progressWhenReady;
		outState.putBoolean("StartProgressWhenActionReady", progress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The binding guards make repeated starts harmless. The audio service is only bound, while
		// the cache service is also started so it outlives the binding. When already bound, the
		// cache is just pointed at its files again.
		playerType = PodcastPreferences.getPlayerType(this);
		if (!audioBound && !audioBinding) {
			audioBinding = true;
			Intent start = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, this, AudioService.class);
			start.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
			bindService(start, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if(!cacheBound && !cacheBinding){
			cacheBinding = true;
			Intent start = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(start);
			// BIND_IMPORTANT raises the cache service's priority while this screen is bound.
			bindService(start, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if(cacheBound && null != cacheService){
			cacheService.setCurrentFile("audio_cache.dat");
			cacheService.preload("Podcast_1607889516_7adf679142_cache.dat");
		}
		// Each receiver is created and registered only when its field is null, matching the
		// unregister-and-null steps in onStop.
		if(null == cacheReceiver){
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if(null != cacheReceiver)
				broadcastManager.registerReceiver(cacheReceiver, filter);
		}
		if(null == audioReceiver){
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if(null != audioReceiver)
				broadcastManager.registerReceiver(audioReceiver, filter);
		}
		if(null == ringtoneReceiver){
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if(null != ringtoneReceiver)
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
		}
		if(null == playlistReceiver){
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.Podcast_1607889516_7adf679142.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889516_7adf679142.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889516_7adf679142.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889516_7adf679142.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889516_7adf679142.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if(null != playlistReceiver)
				broadcastManager.registerReceiver(playlistReceiver, filter);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// An expandable list is saved unless the manager is already saving.
		if(playlistExpandable && !Podcast_1607889516_7adf679142_PlaylistManager.isSaving(this)){
			requestSavePlaylist();
		}
		// The sync is cancelled before the services go away, since it reads both.
		if(cacheSyncTask != null){
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (audioBound || audioBinding) {
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
		}
		
		// The adapter drops its cache reference before the cache service is saved and unbound, so
		// rows do not query a service this screen no longer holds.
		EpisodeAdapter adapter = (EpisodeAdapter)recyclerView.getAdapter();
		if(adapter != null){
			adapter.setCacheSnapshot(null);
		}
		AudioCacheService.requestSave(this, cacheService);
		if(cacheBound || cacheBinding){
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			cacheService = null;
		}
		if(cacheReceiver != null){
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		if(audioReceiver != null){
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if(ringtoneReceiver != null){
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if(playlistReceiver != null){
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Views are released and the indicator stopped, so a restart looks them up fresh.
		titleView = null;
		seekBar = null;
		stopRefreshing();
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		// Passes this activity and the literal "material" to the shared helper.
		return activityHelper.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1607889516_7adf679142_activity_title);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}
	
	@Override
	public void onItemClick(int position) {
		// Negative positions, such as a row no longer bound to data, are ignored.
		if (position < 0) {
			return;
		}
		Intent intent = new Intent(this, Podcast_1607889516_7adf679142_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", position);		
		// The list is published so the episode screen opens on the same playlist object, and the
		// launch goes through AdManager.
		Podcast_1607889516_7adf679142_PlaylistManager.setCurrentPlaylist(playlist);
		AdManager.launch(this, new ActivityLaunch(this, intent));
	}
}
