/*
 * Shows a podcast's episode list in a RecyclerView and drives playback and downloads through two
 * bound services: AudioService for playing and AudioCacheService for the download cache. onCreate
 * either builds the playlist straight from resource arrays or asks the playlist-manager service to
 * load or expand it. Those results come back as local broadcasts to PlaylistManagerReceiver, which
 * swaps in the new playlist, hands it to the audio service and refreshes the adapter. onStart
 * binds both services and registers four local receivers, and onStop undoes each of these. Between
 * those calls, the fields playlist, audioService and audioCacheService are shared by the
 * receivers, the service connections, the menus and CacheSyncTask.
 */
package com.mivorio.dev22397.app142262;

import android.Manifest;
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

/**
 * Listens for button clicks and for row taps and long presses from EpisodeAdapter. In
 * onCreateContextMenu and onContextItemSelected, a context-menu item's group id selects the action
 * and its item id carries the track index.
 */
public class Podcast_1607889417_18ce54af4d extends MivorioActivity implements View.OnClickListener, EpisodeAdapter.ItemClickListener, EpisodeAdapter.ContextMenuListener
{
    /** Enables Download and Play context menu item, plus Download menu item. */
	private static boolean downloadAllowed = true;
	
	/** Enables handling of the Set as Ringtone context menu item. */
	private boolean ringtoneAllowed = false;
	
	/** Enables handling of the Set for Notifications Sound context menu item. */
	private boolean notificationAllowed = false;
	
	/** Enables handling of the Set as Alarm Sound context menu item. */
	private boolean alarmAllowed = false;
	
	/** Enables Share context menu item. */
	private boolean shareEnabled = true;
	
	/** Enables Share action menu item. */
	private boolean showShareAction = true;
	
    protected RecyclerView playlistView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
	/**
	 * Static helper that isParentReachable asks whether the parent screen can be reached.
	 */
	private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();
	private String statusText;
	/**
	 * Request code of a ringtone, notification or alarm request that is waiting on a permission;
	 * -1 means none. It is cleared on every result or cancel path.
	 */
	private int permissionRequestCode = -1;
	/**
	 * Playlist index of the track waiting on that permission. onRequestPermissionsResult reads it
	 * back because the permission callback carries no index; -1 means none.
	 */
	private int pendingTrackIndex = -1;
	/**
	 * Track to play as soon as both the playlist and the audio service are ready, read from the
	 * "AutoPlayTrack" intent extra. Whichever of onServiceConnected and refreshAdapter first has
	 * both consumes it and resets it to -1.
	 */
	private int autoPlayTrack = -1;
	/**
	 * Looked up lazily through AppHelper in onCreate, and used for the fallback share text when a
	 * track gives no description.
	 */
	int activityIndex = -1;
	private View trackInfoView;
	/**
	 * Track whose info is being fetched for the progress dialog. It is saved in the instance
	 * bundle so the fetch can resume after the activity is recreated.
	 */
	AudioItem pendingAudioItem;
	TrackInfoTask metadataTask;
	/**
	 * A live-stream URI for which isNewHtml returns false, so its metadata is not downloaded
	 * again. It is kept across recreation under the "LastBad7Html" key.
	 */
	volatile String lastBadHtml;
	/**
	 * Set when expandRefreshAction runs before the refresh menu item exists; onCreateOptionsMenu
	 * then expands the item once the menu is built.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is true only when the
	 * playlist is built through the manager service.
	 */
	private boolean needRefreshAction;
	/**
	 * True when the track arrays need the playlist manager to expand them. It decides whether
	 * onStop saves the playlist and whether onRestart reloads it.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, track 0 is played once the service and playlist are both ready;
	 * onServiceConnected or refreshAdapter then clears it.
	 */
	private boolean autoPlayPending;

    /**
     * Builds the share sentence "Title (Artist, Album, Date) uri" inside the listening_to string.
     * Example: title "Ep 1", no artist, album "Show" and a date give "Ep 1 (Show, <short date>)
     * <uri>". With no title it uses the URI alone, and with neither the empty string is formatted
     * in.
     */
    private String describeItem(AudioItem item)
    {
        String text = "";
        
        if(item != null && item.title != null && item.title.length() > 0)
        {
        	String title = item.title;
            String artist = item.artist;
            String album = item.album;
            String date = item.date;
            // Each part counts as present only when non-null and non-empty, so an empty artist
            // adds no stray comma.
            boolean hasArtist = (artist != null && artist.length() > 0) ? true : false;
            boolean hasAlbum = (album != null && album.length() > 0) ? true : false;
            boolean hasDate = (date != null && date.length() > 0) ? true : false;
            
            // The parentheses are added only when at least one of artist, album or date exists.
            // Inside them, the parts are joined by ", " in the order artist, album, date.
            if(hasArtist || hasAlbum || hasDate)
            {
            	StringBuilder builder = new StringBuilder(title).append(" (");
            	
            	if(hasArtist)
            	{
            		builder.append(artist);
            		
            		if(hasAlbum)
            			builder.append(", ").append(album);
            		
            		if(hasDate)
            			builder.append(", ").append(DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
            	}
            	else if(hasAlbum)
            	{
            		builder.append(album);
            		
            		if(hasDate)
            			builder.append(", ").append(DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
            	}
            	else if(hasDate)
        			builder.append(DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
            	
            	builder.append(")");
            	title = builder.toString();
            }
            
            if(title.length() > 0)
            	title = title + " ";
            
            // The URI is always appended after the title so the shared text carries a link to the
            // episode.
            title = title + item.uri;
            text = title;
        }
        else if(item != null && item.uri != null && item.uri.length() > 0)
        	text = item.uri;
        
        return getString(R.string.listening_to, text);
    }
    
	/**
	 * Wraps the play intent in a service PendingIntent with flags 0. Android treats PendingIntents
	 * with equal intents and request codes as one and, with flags 0, would return the existing one
	 * with its old extras. So each caller passes a fresh request code, such as
	 * RequestCodes.next().
	 */
	static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int index, String scannedTitle, int requestCode)
	{
		return PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, index, scannedTitle), 0);
	}
    
    /**
     * Builds a PLAY intent for AudioService with the track index, player type 2, the playlist id,
     * the manager's action prefix and an optional title.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int index, String scannedTitle)
    {
   		Intent startIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, context, AudioService.class);
   		startIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", index);
   		startIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
   		
   		if(playlist != null)
   			startIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_ID", playlist.id);
   		
		startIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1607889417_18ce54af4d_PlaylistManager.getActionPrefix());
		
   		// A null or empty title is left out rather than stored as an empty extra.
   		if(scannedTitle != null && scannedTitle.isEmpty() == false)
   			startIntent.putExtra("com.mivorio.dev22397.app142262.extra.TITLE", scannedTitle);
		
		// The intent also carries a PendingIntent that starts the manager's load intent for this
		// podcast's playlist JSON. That PendingIntent gets its own request code from
		// RequestCodes.next().
		Intent playlistLoadIntent = Podcast_1607889417_18ce54af4d_PlaylistManager.buildLoadIntent(context, "Podcast_1607889417_18ce54af4d_playlist.json");
		PendingIntent playlistLoadPendingIntent = PendingIntent.getService(context, RequestCodes.next(), playlistLoadIntent, 0);
   		startIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_LOAD_INTENT", playlistLoadPendingIntent);
   		return startIntent;
    }
    
	/**
	 * Receives AudioService broadcasts and applies them to the list and seek bar of this screen.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			// Broadcasts are ignored unless the service holds this activity's playlist, so
			// playback of another playlist never moves this seek bar or list.
			if(isPlaylistPlaying() == false)
				return;
			
			if("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action))
			{
				intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
				intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
				// A state change can alter any row's play indicator, so the whole list is redrawn.
				RecyclerView.Adapter adapter = playlistView.getAdapter();
				
				if(adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action))
			{
				if(seekBar != null)
				{
					// The position comes in the same unit that TimeFormatter formats and the seek
					// bar uses as progress; it defaults to 0 when missing.
					int position = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.format(position));
				}
			}
			else if("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
			}
			else if("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
				
				// Errors replace the text of the track title view through showStatusText, which
				// also keeps the text for state saving.
				if(errorMessage != null)
					showStatusText(errorMessage);
			}
		}
	}
    
	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			if("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET".equals(action))
			{
			}
			else if("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR".equals(action))
			{
			}
		}
	}
    
	/**
	 * Receives the playlist manager's results for load, expand, save and error requests started by
	 * this activity.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			if("com.mivorio.dev22397.app142262.Podcast_1607889417_18ce54af4d.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Worked out before the field is replaced, because it compares the service's
				// playlist with the old one. It is true when the service has no playlist or the
				// same one, so the reloaded list is handed to it.
				final boolean playAfterExpand = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist))) ? true : false;
				// The repeat and shuffle modes carry over from the old playlist; with no old
				// playlist, repeat falls back to OFF.
				Playlist.RepeatMode oldRepeatMode = (playlist != null) ? playlist.repeatMode : playlistRepeatDefault();
				Playlist.ShuffleMode oldShuffleMode = currentShuffleMode();
				Playlist loadedPlaylist = Podcast_1607889417_18ce54af4d_PlaylistManager.getCurrentPlaylist();
				
				if(loadedPlaylist != null)
				{
					playlist = loadedPlaylist;
					playlist.repeatMode = oldRepeatMode;
					playlist.shuffleMode = oldShuffleMode;
					// syncPlaylist copies the service's current track index and playback state
					// into the new list before the service receives it.
					syncPlaylist(playlist);
					
					refreshAdapter();
					// A playlist that was loaded from file is saved again, through the manager,
					// after the modes are merged in.
					savePlaylist();
					
					if(playAfterExpand)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}

					supportInvalidateOptionsMenu();
				}
			}
			else if("com.mivorio.dev22397.app142262.Podcast_1607889417_18ce54af4d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// Nothing usable was loaded, so the playlist is rebuilt from the resource arrays.
				expandPlaylist();
			}
			else if("com.mivorio.dev22397.app142262.Podcast_1607889417_18ce54af4d.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// Same steps as for PLAYLIST_LOADED, but without savePlaylist, because
				// expandPlaylist already asked the manager to save after expanding.
				final boolean playAfterExpand = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist))) ? true : false;
				Playlist.RepeatMode oldRepeatMode = (playlist != null) ? playlist.repeatMode : playlistRepeatDefault();
				Playlist.ShuffleMode oldShuffleMode = currentShuffleMode();
				Playlist loadedPlaylist = Podcast_1607889417_18ce54af4d_PlaylistManager.getCurrentPlaylist();
				
				if(loadedPlaylist != null)
				{
					playlist = loadedPlaylist;
					playlist.repeatMode = oldRepeatMode;
					playlist.shuffleMode = oldShuffleMode;
					syncPlaylist(playlist);
					
					refreshAdapter();
					
					if(playAfterExpand)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}

					supportInvalidateOptionsMenu();
				}
				
				// The refresh spinner stops whether or not a playlist came back.
				collapseRefreshAction();
			}
			else if("com.mivorio.dev22397.app142262.Podcast_1607889417_18ce54af4d.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
			}
			else if("com.mivorio.dev22397.app142262.Podcast_1607889417_18ce54af4d.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String statusCode = intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS");
				
				if(statusCode != null)
				{
					// valueOf throws IllegalArgumentException if the status string does not name a
					// PlaylistStatus constant.
					PlaylistStatus status = PlaylistStatus.valueOf(statusCode);
					
					switch(status)
					{
						// Only a failed expansion needs handling here: it stops the refresh
						// spinner that expandPlaylist started.
						case ERROR_EXPANDING:
							collapseRefreshAction();
							break;
						default:
							break;
					}
				}
			}
		}
	}
    
	/**
	 * Receives AudioCacheService broadcasts and keeps the row download indicators current.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			if("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				// Assumes playlistView is set; onCreate assigns it before onStart registers this
				// receiver.
				RecyclerView.Adapter adapter = playlistView.getAdapter();
				
				if(adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				
				if(uri != null && uri.length() > 0 && playlist != null)
					playlist.indexOfUri(uri);
			}
			else if("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
				
				if(uri != null && uri.length() > 0 && playlist != null)
				{
					// The toast is shown only when the deleted URI belongs to this playlist, so
					// deletions made from other screens stay silent.
					int index = playlist.indexOfUri(uri);
					
					if(index != -1)
					{
						Toast.makeText(Podcast_1607889417_18ce54af4d.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action))
			{
				String file = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
				
				// Reacts only to the two cache files that cacheConnection and onStart select and
				// preload. It then reconciles the cache with the playlist and redraws the list.
				if(file != null && (file.equals("audio_cache.dat") || file.equals("Podcast_1607889417_18ce54af4d_cache.dat")))
				{
					startCacheSync();
					RecyclerView.Adapter adapter = playlistView.getAdapter();
					
					if(adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
			else if("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action))
			{
			}
			else if("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
				
				// Empty messages are skipped so no blank toast appears.
				if(errorMessage != null && errorMessage.length() > 0)
					Toast.makeText(Podcast_1607889417_18ce54af4d.this, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}
    
    /**
     * Each receiver is non-null only while registered: onStart creates and registers it only when
     * it is null, and onStop unregisters it and clears the field.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private boolean audioConnected = false;
    /**
     * Set when bindService has been called but no connection has arrived yet. It stops onStart
     * from binding twice and makes onStop unbind even before the connection completes.
     */
    private boolean audioBindPending = false;

    /**
     * Handles the AudioService binding. It either gives the service this playlist or adopts the
     * service's copy of it, then starts the cache sync and any pending auto-play.
     */
    private ServiceConnection audioConnection = new ServiceConnection()
    {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// serviceReference.get() may yield null. Every later use of audioService checks for null.
			audioService = (AudioService)((ServiceBinder)service).serviceReference.get();
			audioConnected = true;
			
			if (playlist != null && audioService != null)
			{
				Playlist intentPlaylist = audioService.getPlaylist();
				
				// A service with no tracks takes this activity's playlist and becomes the active
				// player of type 2.
				if (intentPlaylist == null || intentPlaylist.size() == 0)
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setActive(true);
				}
				else if (playlist.isSamePlaylist(intentPlaylist))
				{
					// When the service already plays this playlist, the activity adopts the
					// service's instance, so the list shows the service's current index and state.
					// The adapter is repointed to that instance as well.
					playlist = intentPlaylist;
					audioService.playerType = 2;
					audioService.setActive(true);
					
					EpisodeAdapter adapter = (EpisodeAdapter)playlistView.getAdapter();

					if (adapter != null)
						adapter.setPlaylist(intentPlaylist);
				}

				startCacheSync();
				
				if (autoPlayTrack >= 0)
				{
					// Auto-play never interrupts anything: it runs only when the service is
					// stopped, or paused on another playlist. Example: paused on this same
					// playlist, it does not play, and the paused track keeps its position.
					if (audioService.isStopped() || (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist())))
						playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				}
				else if (autoPlayPending)
				{
					playTrack(0);
					autoPlayPending = false;
				}
			}
			
			// The menu is rebuilt because the visibility of goto_current_track depends on
			// audioService.
			supportInvalidateOptionsMenu();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Only the flag is cleared; the audioService field keeps its last value until
			// onDestroy.
			audioConnected = false;
		}
    };

    private boolean cacheConnected;
    private boolean cacheBindPending;

	/**
	 * Copies the service's playback position into the seek bar and time label, and reposts itself
	 * every 1000 ms while the service is playing. A position of -1 shows as "0:00".
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			if(audioService == null)
				return;
			
			if(seekBar == null)
				return;
			
			int position = audioService.getPosition();
			
			if(position != -1)
				seekBar.setProgress(position);
			
			if(position != -1)
				setCurrentTimeText(TimeFormatter.format(position));
			else
			{
				seekBar.setProgress(position);
				setCurrentTimeText("0:00");
			}
			
			if(audioService.isPlaying())
				seekBar.postDelayed(progressUpdater, 1000);
		}
	};
	
	/**
	 * Looks up the time view lazily, because onStop and configuration changes can leave the field
	 * unset.
	 */
	private void setCurrentTimeText(String s)
	{
		if(currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		
		if(currentTimeView != null)
			currentTimeView.setText(s);
	}
	
	/**
	 * Reconciles the cache service's records for each playlist item with the files on storage and
	 * with the player's state, on a background thread. It returns true when any record changed, so
	 * onPostExecute redraws the list.
	 */
	final class CacheSyncTask extends AsyncTask
	{
		@Override
		protected final Object doInBackground(Object[] params)
		{
			// The fields are copied into locals once, so reassignment on the main thread cannot
			// swap the playlist or cache service in the middle of the loop.
			final AudioCacheService audioCacheService = Podcast_1607889417_18ce54af4d.this.audioCacheService;
			final Playlist playlist = Podcast_1607889417_18ce54af4d.this.playlist;
			boolean result = false;
			
			if(playlist != null && audioCacheService != null)
			{
				boolean storageEnabled = StorageUtils.isExternalStorageAvailable();
				boolean wifiOnly = StorageUtils.isExternalStorageAvailable();
				
				if(audioService != null)
				{
					boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					// When the service plays another playlist, playingItem is AudioItem.empty().
					// The isSamePlaylist checks further down then keep any item from counting as
					// the one playing.
					AudioItem playingItem = isSamePlaylist ? audioService.getCurrentItem() : AudioItem.empty();
					
					int size = playlist.size();
					
					// The loop checks isCancelled on each pass, so onStop's cancel ends it before
					// the next item.
					for(int i = 0; i < size && isCancelled() == false; ++i)
					{
						AudioItem item = playlist.getItem(i);
						
						if(item == null)
							continue;
						
						String uri = item.uri;
						boolean isItem = item.isSameAs(playingItem);
						
						if(audioCacheService.containsItem(uri))
						{
							CacheItem cached = audioCacheService.getCacheItem(uri);
							
							if(cached.pinned)
							{
								// A pinned entry is unpinned when storage is unavailable or its
								// file has disappeared, so the list stops offering it as available
								// offline.
								if(!storageEnabled || !isLocalFileAvailable(audioCacheService, cached.fileName))
								{
									audioCacheService.setPinned(uri, false);
									result = true;
								}
							}
							else if(cached.state == CacheItem.CacheState.DOWNLOADED)
							{
								// A downloaded entry is pinned if its file exists; otherwise it
								// goes back to NONE so the item can be downloaded again.
								if(storageEnabled && isLocalFileAvailable(audioCacheService, cached.fileName))
									audioCacheService.setPinned(uri, true);
								else
									audioCacheService.setState(uri, CacheItem.CacheState.NONE);

								result = true;
							}
							
							CacheItem.CacheState cs = cached.state;
							
							if(wifiOnly && cs == CacheItem.CacheState.QUEUED)
							{
								// Queued items are queued again only if they are downloadable and
								// not live streams.
								if(item.isDownloadable() && !item.trackType.isLiveStream())
									audioCacheService.queueDownload(item.uri, false);
							}
							else if(cs == CacheItem.CacheState.PLAYING || cs == CacheItem.CacheState.STREAMING)
							{
								// Any other item still marked PLAYING or STREAMING is set to
								// STOPPED. Example: the service moved from track 2 to track 3, so
								// track 2 drops to STOPPED and track 3 is updated below.
								if(!isSamePlaylist || !isItem)
								{
									audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
									result = true;
								}
							}
						}
						
						// The service's current item gets STREAMING, PLAYING or PAUSED to match
						// the player. When the player is stopped, its record is left as it is.
						if(isSamePlaylist && isItem)
						{
							if(audioService.isPlaying())
							{
								if(audioService.isStreaming())
									audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
								else
									audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);

								result = true;
							}
							else if(audioService.isPaused())
							{
								audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
								result = true;
							}
						}
					}
				}
				else
				{
					// Without an audio service, only the pin and unpin pass runs, because there is
					// no player state to mirror.
					int size = playlist.size();
					
					for(int i = 0; i < size && isCancelled() == false; ++i)
					{
						AudioItem item = playlist.getItem(i);
						
						if(item == null)
							continue;
						
						String uri = item.uri;
						
						if(audioCacheService.containsItem(uri))
						{
							CacheItem cached = audioCacheService.getCacheItem(uri);
							
							if(cached.pinned)
							{
								if(!storageEnabled || !isLocalFileAvailable(audioCacheService, cached.fileName))
								{
									audioCacheService.setPinned(uri, false);
									result = true;
								}
							}
							else if(cached.state == CacheItem.CacheState.DOWNLOADED)
							{
								if(storageEnabled && isLocalFileAvailable(audioCacheService, cached.fileName))
									audioCacheService.setPinned(uri, true);
								else
									audioCacheService.setState(uri, CacheItem.CacheState.NONE);
								
								result = true;
							}
						}
					}
				}
			}
			else if(playlist != null)
			{
				AudioCacheService cache = audioCacheService;
			}
			
			return result;
		}
		
		@Override
		protected final void onCancelled()
		{
		}
		
		@Override
		protected final void onPostExecute(Object result)
		{
			// doInBackground always returns a Boolean, so the cast holds. A cancelled task skips
			// the redraw.
			Boolean anyChanges = (Boolean)result;
			
			if(isCancelled() == false && anyChanges)
			{
				if(playlistView != null)
				{
					RecyclerView.Adapter adapter = playlistView.getAdapter();
					
					if(adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
    private CacheSyncTask cacheSyncTask;
	
    /**
     * Handles the AudioCacheService binding: it selects the shared cache file, preloads this
     * podcast's cache file, gives the adapter the cache and starts a sync.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			audioCacheService = (AudioCacheService)((ServiceBinder)service).serviceReference.get();
			cacheConnected = true;
			if (audioCacheService != null)
			{
				// These file names are the ones AudioCacheServiceReceiver matches for LOADED, so
				// that broadcast triggers a second sync once the data is in.
				audioCacheService.setCurrentFile("audio_cache.dat");
				audioCacheService.preload("Podcast_1607889417_18ce54af4d_cache.dat");
			}
			
			if (audioService != null && playlist != null)
			{
				Playlist intentPlaylist = audioService.getPlaylist();
				
				// The player is marked active only when it is playing this activity's playlist.
				if (playlist.isSamePlaylist(intentPlaylist))
					audioService.setActive(true);
			}
			
			EpisodeAdapter adapter = (EpisodeAdapter)playlistView.getAdapter();
			
			if (adapter != null)
				adapter.setCacheSnapshot(audioCacheService);
			
			startCacheSync();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			cacheConnected = false;
			// The cached snapshot and the adapter's reference are cleared so rows do not show
			// stale download states while the service is gone.
			cacheSnapshot = null;

			EpisodeAdapter adapter = (EpisodeAdapter)playlistView.getAdapter();
			
			if (adapter != null)
				adapter.setCacheSnapshot(null);
		}
    };
    
	/**
	 * Each tick flips the current-time label between visible and invisible, so the time blinks.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
	{
		@Override
		public void run()
		{
			if (currentTimeView != null)
			{
				currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
				timeVisible = !timeVisible;
			}
		}
	});
    
	private final Handler handler = new Handler();
    private int displayRotation = -1;
	
	/**
	 * Asks the cache service for the full path of a cached file name and checks that the file
	 * exists. A null service or an empty name counts as not available.
	 */
	private boolean isLocalFileAvailable(AudioCacheService audioCacheService, String fileName)
	{
		if (audioCacheService != null && fileName != null && fileName.length() > 0)
		{
			String filePath = audioCacheService.getFilePath(fileName);
			File file = new File(filePath);
			return file.exists();
		}
		
		return false;
	}
    
	/**
	 * Fills the track-info fields for the dialog. For a live stream with metadata, the title is
	 * followed by a blank line and the current song, and five lines of listener and bitrate
	 * details go into the shoutcast section. Artist, album and year are cleared, so
	 * onPrepareDialog hides those sections.
	 */
	private void fillTrackInfo(AudioItem item, StreamInfo metadata)
	{
        String text;
		String shoutcast;

		// Metadata counts as present only when it is neither null nor the StreamInfo.empty()
		// instance.
		if(metadata != null && metadata != StreamInfo.empty())
		{
			String LF = System.getProperty("line.separator");
	        text = metadata.getSongTitle();
			
			if (text.length() > 0)
				text = item.title + LF + LF + metadata.getSongTitle();
			else
				text = item.title;
			
			// Status, current and unique listeners, peak, maximum and bitrate each take one line,
			// joined with the system line separator.
			shoutcast = getString(metadata.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + LF
						+ getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + LF
						+ getString(R.string.metadata_peak_listeners, metadata.peakListeners) + LF
						+ getString(R.string.metadata_max_listeners, metadata.maxListeners) + LF
						+ getString(R.string.metadata_bitrate, metadata.bitrate);
		}
		else
		{
			text = item.title;
			shoutcast = "";
		}
		
        trackInfoTitle = text;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoShoutcast = shoutcast;
		trackInfoDescription = item.description;
	}
	
	/**
	 * Ends a track-info fetch and opens the info dialog. The dialog work is posted to handler,
	 * which belongs to the thread that created the activity, so fetch callbacks can call this from
	 * any thread.
	 */
	void showTrackInfo(final AudioItem item, final StreamInfo metadata)
	{
		// Cleared first so the progress dialog's cancel listener and onSaveInstanceState no longer
		// see a fetch in progress.
		metadataTask = null;
		pendingAudioItem = null;
		
		if (handler != null)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// The progress dialog is removed, not just dismissed, so the next showDialog
					// creates it again.
					removeDialog(PROGRESS_TRACK_INFO);

					fillTrackInfo(item, metadata);
					trackInfoScrollY = 0;
					showingTrackInfo = true;

					showDialog(TRACK_INFO_DIALOG);
					isNewHtml(item.uri);
				}
			});
		}
	}
	
	/**
	 * True when the URL is non-null and differs from lastBadHtml; onPrepareDialog uses it to
	 * decide whether to download live-stream metadata.
	 */
	private boolean isNewHtml(String url)
	{
		return (url != null && !url.equals(lastBadHtml));
	}
	
	/**
	 * Both buttons share one listener, so callers branch on the which argument. Back or outside
	 * taps go to cancelListener.
	 */
	private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
	{
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
		builder.setMessage(message)
			   .setPositiveButton(android.R.string.ok, listener)
			   .setNegativeButton(android.R.string.cancel, listener)
			   .setOnCancelListener(cancelListener);
		
		android.support.v7.app.AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * The text is stored as well as shown so onSaveInstanceState can keep it across recreation.
	 */
	private void showStatusText(String status)
	{
		statusText = status;
		
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		
		if(trackTitleView != null)
			trackTitleView.setText(status);
	}
	
	/**
	 * Hands newPlaylist to the audio service while keeping playback continuity. The service's
	 * track position and playback state are copied into the new list first.
	 */
	private void syncPlaylist(Playlist newPlaylist)
	{
		if (audioService == null || newPlaylist == null)
			return;
		
		Playlist oldList = audioService.getPlaylist();
		
		if (oldList != null)
		{
			Playlist.prepare();

			// This applies only when the service holds a different object from the activity's
			// current playlist. If it holds the same object, no index copying is needed.
			if (!oldList.equals(playlist))
			{
				// The service plays some other playlist; leave it alone.
				if (!oldList.isSamePlaylist(newPlaylist))
					return;
				
				// The old list's index is kept when it still points at the track the service is
				// playing. Otherwise the track is searched in the new list, first by item and then
				// by URI. Example: old index -1, service track URI "u", and the new list has "u"
				// at position 4, so the index becomes 4.
				int currentIndex = oldList.getCurrentIndex();
				
				if (currentIndex == -1 || !AudioItem.areSame(oldList.getItem(currentIndex), audioService.getCurrentItem()))
				{
					AudioItem currentItem = audioService.getCurrentItem();
					
					if (currentItem != null)
					{
						currentIndex = newPlaylist.indexOf(currentItem);
						
						if (currentIndex == -1)
							currentIndex = newPlaylist.indexOfUri(currentItem.uri);
					}
					else
						currentIndex = -1;
				}
				
				// An index of -1 or one out of range leaves the new list's own index unchanged.
				if (newPlaylist.isValidIndex(currentIndex))
					newPlaylist.setCurrentIndex(currentIndex);
			}
			
			// The service's playback state is copied so the context menu's play, pause and stop
			// choices match the player.
			newPlaylist.state = audioService.getState();
		}
		
		audioService.setPlaylist(newPlaylist);
		audioService.playerType = 2;
	}
	
	/**
	 * Plays a track of this playlist. It sets the current index, sends the service a play intent
	 * with any saved listening position, and binds if no connection exists yet. Nothing is sent
	 * when the adapter has no item at that index or the service is not bound.
	 */
	private void playTrack(int index)
	{
		if (playlist != null)
			playlist.setCurrentIndex(index);

		EpisodeAdapter adapter = (EpisodeAdapter)playlistView.getAdapter();
		AudioItem item = (adapter != null) ? (AudioItem)adapter.getItem(index) : null;
        
		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setActive(true);
			Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			startIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", index);
			
			if (audioCacheService != null)
			{
				// A saved position of 0 or more makes playback resume there through SEEK_TO; a
				// negative value starts the track from the beginning.
				int progress = audioCacheService.getProgress(item.uri);
				
				if (progress >= 0)
					startIntent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", progress);
			}

			startService(startIntent);
			
			// Cleared so showStatusText looks the view up again.
			trackTitleView = null;
			
			// Binding here covers taps made before onStart's bind has connected; audioBindPending
			// makes onStop unbind it.
			if (audioConnected == false)
			{
				audioBindPending = true;
				bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
			}
		}
    }

    /**
     * Sends one track to SetRingtoneService as a ringtone, notification or alarm sound. It
     * refuses, with a toast, when storage is not mounted, there is no playlist or valid item, the
     * item is a live stream, or the device has no telephony and a ringtone was asked for.
     */
    private void setRingtone(int index, int type)
	{
		if (isStorageMounted())
		{
	        if (playlist != null)
	        {
	            AudioItem item = null;
	            
	            if (playlist.isValidIndex(index))
	                item = playlist.getItem(index);
	            
	            if (item != null)
	            {
	                if (item.trackType.isLiveStream())
	                {
	                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
	                }
	                else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
	                {
	                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
	                }
	                else
	                {
	                    // The service gets the item, the playlist's asset folder and the
	                    // RingtoneManager type.
	                    Intent intent = new Intent(this, SetRingtoneService.class);
	                    intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_ITEM", item);
	                    intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
	                    intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_TYPE", type);
	                    startService(intent);
	                }
	            }
	            else
	                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();

	        }
	        else
	            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
    }

    /**
     * Maps a RingtoneManager type to its display name. Any value other than TYPE_RINGTONE,
     * TYPE_NOTIFICATION or TYPE_ALARM throws IllegalArgumentException, so callers must pass one of
     * those three.
     */
    private String ringtoneTypeLabel(int type)
    {
		int title = R.string.ringtone;

		switch (type)
		{
		case RingtoneManager.TYPE_RINGTONE:
			title = R.string.ringtone;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			title = R.string.notification_sound;
			break;
		case RingtoneManager.TYPE_ALARM:
			title = R.string.alarm_sound;
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return getString(title);
    }
    
	/**
	 * Creates the two managed dialogs. Android calls this once per id until removeDialog, and the
	 * content is filled in onPrepareDialog on each showDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		
		switch(id)
		{
			case TRACK_INFO_DIALOG:
			{
				LayoutInflater inflater = LayoutInflater.from(this);
				// The inflated view is kept in trackInfoView so onPrepareDialog and
				// onSaveInstanceState can reach its text fields and scroll view.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
				builder.setTitle(R.string.track_info_dialog_title)
					   .setView(trackInfoView)
					   .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					   {
						    @Override
	    	                public void onClick(DialogInterface dialog, int which)
					   		{
					   			// OK and cancel both clear showingTrackInfo, so a later recreation
					   			// does not reopen the dialog.
					   			showingTrackInfo = false;
					   		}
					   })
					   .setOnCancelListener(new DialogInterface.OnCancelListener() 
					   {
						   @Override
						   public void onCancel(DialogInterface dialog) 
						   {
							   showingTrackInfo = false;
						   }
					   });
					   
				dialog = builder.create();
				break;
			}
			case PROGRESS_TRACK_INFO:
			{
				ProgressDialog progress = new ProgressDialog(this);
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new DialogInterface.OnCancelListener() 
				{
					@Override
					public void onCancel(DialogInterface dialog) 
					{
						// Cancelling the progress dialog stops the running fetch and removes the
						// dialog, so the next request starts over.
						if(metadataTask != null)
						{
							metadataTask.cancel(true);
							metadataTask = null;
							pendingAudioItem = null;
							removeDialog(PROGRESS_TRACK_INFO);
						}
					}
				});
				dialog = progress;
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		
		return dialog;
	}
	
	private Toast toast = null;
	
	/**
	 * Applies a repeat mode to the service and the playlist, and stores its enum name under
	 * REPEAT_MODE in the shared preferences file. A null or empty toastText shows nothing, which
	 * the options-menu path relies on.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, final String toastText)
	{
		if (audioService != null)
			audioService.setRepeatMode(mode);
		
		if (playlist != null)
			playlist.repeatMode = mode;
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev22397.app142262.SoundBoardActivity", Context.MODE_PRIVATE);
		
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			
			if(editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		showToast(toastText);
	}
	
	/**
	 * Asks the playlist manager to load this podcast's saved playlist JSON if it is newer than
	 * maxAge milliseconds. PlaylistManagerReceiver handles the LOADED and NOT_LOADED replies, and
	 * on NOT_LOADED it expands from resources.
	 */
	private void loadPlaylistIfStale(long maxAge)
	{
		Intent load = new Intent("com.mivorio.dev22397.app142262.Podcast_1607889417_18ce54af4d.PlaylistManager.action.LOAD", null, this, Podcast_1607889417_18ce54af4d_PlaylistManager.class);
		load.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607889417_18ce54af4d_playlist.json");
        load.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(load);
	}

	/**
	 * Rebuilds the playlist from the resource arrays through the manager. An empty playlist with
	 * this podcast's id and modes is published first, then the resource ids of the files, titles,
	 * descriptions and track types are sent for the manager to fill in and save.
	 */
	private void expandPlaylist()
	{
		Intent expand = new Intent("com.mivorio.dev22397.app142262.Podcast_1607889417_18ce54af4d.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1607889417_18ce54af4d_PlaylistManager.class);
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.id = "Podcast_1607889417_18ce54af4d/podcast_playlist_39";
		builder.source = Playlist.PlaylistSource.MANUAL;
		builder.shuffleMode = currentShuffleMode();
		// Repeat starts as OFF here, but the EXPANDED handler puts back the repeat mode of the
		// previous playlist.
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607889417_18ce54af4d_Episode";
		
		Playlist newPlaylist = builder.build();
		// The empty playlist is published through the manager's static current playlist before the
		// expand request is sent, and the EXPANDED handler reads the result back through
		// getCurrentPlaylist.
		Podcast_1607889417_18ce54af4d_PlaylistManager.setCurrentPlaylist(newPlaylist);
		expand.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1607889417_18ce54af4d_track_files);
		expand.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1607889417_18ce54af4d_track_titles);
		expand.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1607889417_18ce54af4d_track_descriptions);
		expand.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1607889417_18ce54af4d_track_types);
		expand.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607889417_18ce54af4d_playlist.json");
		expand.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(expand);
		// Starts the refresh spinner; the EXPANDED and ERROR_EXPANDING broadcasts collapse it.
		expandRefreshAction();
	}
	
	/**
	 * Puts the current playlist into the list: it creates the adapter on first use or repoints the
	 * existing one. It then restores the scroll position and runs any pending auto-play once the
	 * service is bound.
	 */
	private void refreshAdapter()
	{
		if(playlistView == null)
			return;
		
		if(playlistView.getAdapter() == null)
			playlistView.setAdapter(new EpisodeAdapter(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1607889417_18ce54af4d));
		else
		{
			EpisodeAdapter adapter = (EpisodeAdapter)playlistView.getAdapter();
			
			if(adapter != null)
			{
				adapter.setPlaylist(playlist);
				
				if(audioCacheService != null)
					adapter.setCacheSnapshot(audioCacheService);
			}
		}
		
		restoreScrollPosition();
		
		if (playlist != null && audioService != null)
		{
			if (autoPlayTrack >= 0)
			{
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				
				// Same rule as in onServiceConnected: auto-play starts only when the service is
				// stopped, or paused on another playlist.
				if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist))
					playTrack(autoPlayTrack);
				
				autoPlayTrack = -1;
			}
			else if (autoPlayPending)
			{
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				
				if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist))
					playTrack(0);
			}
			else
				return;

			autoPlayPending = false;
		}
	}
	
	/**
	 * Chooses the shuffle mode from the playlist first, then from the service, and falls back to
	 * SEQUENTIAL when neither exists.
	 */
	private Playlist.ShuffleMode currentShuffleMode()
	{
		Playlist.ShuffleMode mode = null;
		
		if(mode == null)
		{
			if(playlist != null)
				mode = playlist.shuffleMode;
			else if(audioService != null)
				mode = audioService.getShuffleMode();
			else
				mode = Playlist.ShuffleMode.SEQUENTIAL;
		}
		
		return mode;
	}
	
	/**
	 * Scrolls to the first-visible index stored under "listIndex" by savePlaybackState; it
	 * defaults to the top of the list.
	 */
	private void restoreScrollPosition()
	{
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		
		if(prefs != null)
		{
			int i = prefs.getInt("listIndex", 0);
			
			if(layoutManager != null)
				layoutManager.scrollToPosition(i);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Podcast_1607889417_18ce54af4d_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Podcast";
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	/**
	 * The parent activity names come from a string-array resource that the superclass uses for
	 * navigation.
	 */
	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/*
	 * Called when an item in the Playlist list is tapped (not long selected)
	 */
	@Override
	public void onItemClick(int position)
	{
		// Negative positions, such as RecyclerView's NO_POSITION of -1, are ignored.
		if(position < 0)
			return;
		
		Intent details = new Intent(this, Podcast_1607889417_18ce54af4d_Episode.class);
		details.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		details.putExtra("TRACK_INDEX", position);
		// The playlist is published through the manager's static current playlist before the
		// episode screen opens with TRACK_INDEX. CLEAR_TOP reuses an episode screen already on the
		// stack.
		Podcast_1607889417_18ce54af4d_PlaylistManager.setCurrentPlaylist(playlist);
		AdManager.launch(this, new ActivityLaunch(this, details));
	}
	
	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isParentReachable()
	{
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected void onToolbarSwatchReady(int accent, int barColorAndroid5)
	{
		// An accent of -1 keeps the previous toolbar swatch.
		if (accent != -1)
			this.toolbarSwatch = accent;
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.audio_main);
	}

	/**
	 * Binds the two services and registers the local receivers, skipping any that are already
	 * bound or registered. onStop reverses each step.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		
		playerMode = PodcastPreferences.getPlayerType(this);

		if (!audioConnected && !audioBindPending)
		{
			audioBindPending = true;
			// The audio service is only bound, so it lives as long as some binding or start keeps
			// it.
			Intent service = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, this, AudioService.class);
			service.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
			bindService(service, audioConnection, BIND_AUTO_CREATE);
		}
		
		if (!cacheConnected && !cacheBindPending)
		{
			cacheBindPending = true;
			Intent service = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
			// The cache service is started as well as bound, so under Android's service rules it
			// keeps running after onStop unbinds. BIND_IMPORTANT raises its priority while bound.
			startService(service);
			bindService(service, cacheConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
		}
		else if (cacheConnected && audioCacheService != null)
		{
			// Already bound from an earlier start, so the cache files are selected again instead
			// of binding again.
			audioCacheService.setCurrentFile("audio_cache.dat");
			audioCacheService.preload("Podcast_1607889417_18ce54af4d_cache.dat");
		}
		
		if(audioCacheReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new AudioCacheServiceReceiver();
			
			// localBroadcastManager is created in onCreate, which always runs before onStart.
			if(audioCacheReceiver != null)
				localBroadcastManager.registerReceiver(audioCacheReceiver, filter);
		}
		
		if(audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			
			if(audioServiceReceiver != null)
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
		}
		
		if(ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			
			if(ringtoneReceiver != null)
				localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
		}
		
		if(playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.Podcast_1607889417_18ce54af4d.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889417_18ce54af4d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889417_18ce54af4d.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889417_18ce54af4d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev22397.app142262.Podcast_1607889417_18ce54af4d.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			
			if(playlistReceiver != null)
				localBroadcastManager.registerReceiver(playlistReceiver, filter);
		}
	}
	
	/**
	 * Tears down what onStart set up. An expandable playlist is saved first, then the sync is
	 * cancelled, the services are unbound and the receivers unregistered.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		
		// Saving is skipped while the manager is saving or expanding, so a running operation is
		// not overlapped.
		if (playlistExpandable &&
			Podcast_1607889417_18ce54af4d_PlaylistManager.isSavingOrExpanding(this) == false)
		{
			savePlaylist();
		}
		
		if(cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		
		if(audioConnected || audioBindPending)
		{
			unbindService(audioConnection);
			audioConnected = false;
			audioBindPending = false;
		}
		
		EpisodeAdapter adapter = (EpisodeAdapter)playlistView.getAdapter();
		
		if (adapter != null)
			adapter.setCacheSnapshot(null);

		// The cache save is requested before the unbind below clears audioCacheService, so the
		// live service is passed in.
		AudioCacheService.requestSave(this, audioCacheService);
		
		if(cacheConnected || cacheBindPending)
		{
			unbindService(cacheConnection);
			cacheConnected = false;
			cacheBindPending = false;
			audioCacheService = null;
		}
		
		if(audioCacheReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		
		if(audioServiceReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if(ringtoneReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if(playlistReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		trackTitleView = null;
		seekBar = null;
		// Stops the refresh spinner and clears startProgressWhenReady; an expand still running
		// when the activity returns restarts it from onCreate.
		collapseRefreshAction();
	}
	
	/**
	 * Starts a new cache reconciliation and keeps only the newest task for onStop to cancel. On
	 * current Android, execute runs tasks one after another on AsyncTask's serial executor, so
	 * repeated calls queue up rather than overlap.
	 */
	private void startCacheSync()
	{
		cacheSyncTask = new CacheSyncTask();
		
		if(cacheSyncTask != null)
			cacheSyncTask.execute(new Void[0]);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode)
		{
			// Return from the system write-settings screen. With the permission now granted, the
			// pending ringtone action resumes; otherwise the pending request is dropped.
			case REQUEST_SYSTEM_SETTINGS:
				if(canWriteSettings())
				{
					if(permissionRequestCode != -1 && pendingTrackIndex != -1)
						setRingtoneOrRequestPermission(permissionRequestCode, pendingTrackIndex);
				}
				else
				{
					permissionRequestCode = -1;
					pendingTrackIndex = -1;
				}
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	/**
	 * Handles the player buttons. Play, pause and stop always go to the service. Previous and next
	 * go to the service only when it holds this playlist; otherwise they just move this playlist's
	 * current index.
	 */
	@Override
	public void onClick(View v)
	{
		if(v == null)
			return;
		
		int id = v.getId();
		
		if(id == R.id.play)
		{
			if(audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				// Play starts at the playlist's current index, or at 0 when there is no playlist.
				int index = (playlist != null) ? playlist.getCurrentIndex() : 0;
				startIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", index);
				startIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
				startService(startIntent);
				analyticsEventName();
				getActivityTitleForAnalytics();
			}
			return;
		}
		
		if(id == R.id.pause)
		{
			if(audioService != null)
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			return;
		}
		
		if(id == R.id.stop)
		{
			if(audioService != null)
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			return;
		}
		
		if(id == R.id.prev)
		{
			if(isPlaylistPlaying())
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			else
			{
				if(playlist != null)
				{
					// Nothing plays in this case: the index changes locally and the list redraws
					// to show the new current row.
					playlist.previous();
					RecyclerView.Adapter adapter = playlistView.getAdapter();
					
					if(adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			return;
		}
		
		if(id == R.id.next)
		{
			if(isPlaylistPlaying())
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			else
			{
				if(playlist != null)
				{
					playlist.advance(Playlist.AdvanceMode.MANUAL);
					RecyclerView.Adapter adapter = playlistView.getAdapter();
					
					if(adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			return;
		}
		
		if(id == R.id.indicator_shuffle)
		{
			Playlist.ShuffleMode shuffleMode = currentShuffleMode();
			
			if(shuffleMode == Playlist.ShuffleMode.SEQUENTIAL)
			{
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			}
			else
			{
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			
			return;
		}
		
		if(id == R.id.indicator_repeat)
		{
			Playlist.RepeatMode repeatMode = (playlist != null && playlist.repeatMode != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
			
			// Each tap cycles the repeat mode OFF, ONE_TRACK, ALL_TRACKS and back to OFF. A
			// playlist without a repeat mode counts as OFF.
			switch(repeatMode)
			{
				case OFF:
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
			}
			
			return;
		}
	}
	
	/**
	 * Sets the mode on the activity's playlist and, when the service holds this playlist, on the
	 * service's instance too, since it can be a different object.
	 */
	private void setShuffleMode(Playlist.ShuffleMode newMode, final String toastText)
	{
		if (playlist != null)
			playlist.shuffleMode = newMode;
		
		if (isPlaylistPlaying())
			audioService.getPlaylist().shuffleMode = newMode;
		
		showToast(toastText);
	}
	
	/**
	 * Reuses a single Toast, so quick repeated taps replace the text instead of queuing a toast
	 * each.
	 */
	private void showToast(String toastText)
	{
		if(toastText != null && toastText.length() > 0)
		{
			if(toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			
			if(toast != null)
			{
				toast.setText(toastText);
				toast.show();
			}
		}
	}
	
	/**
	 * True when the service holds this playlist, matched by isSamePlaylist, whether or not audio
	 * is sounding right now.
	 */
	private boolean isPlaylistPlaying()
	{
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) ? true : false;
	}
    
	/**
	 * Runs a context-menu action chosen in onCreateContextMenu. The group id selects the action
	 * and the item id is the track index; an item id of -1 or an unknown group goes to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int index = item.getItemId();
		
		if(index == -1)
			return super.onContextItemSelected(item);
		
		int groupId = item.getGroupId();
		
		switch(groupId)
		{
			case CONTEXT_MENU_RINGTONE:
			{
				if(ringtoneAllowed)
				{
					// Ringtone-type actions first need permission to write system settings, then
					// storage permission. Each step that has to ask the user stores the request
					// code and index for its result callback.
					if(canWriteSettings())
						setRingtoneOrRequestPermission(PERMISSION_REQUEST_FOR_RINGTONE, index);
					else
						requestWriteSettingsAndSet(PERMISSION_REQUEST_FOR_RINGTONE, index);
				}
				
				break;
			}
			case CONTEXT_MENU_NOTIFICATION:
			{
				if(notificationAllowed)
				{
					if(canWriteSettings())
						setRingtoneOrRequestPermission(PERMISSION_REQUEST_FOR_NOTIFICATION, index);
					else
						requestWriteSettingsAndSet(PERMISSION_REQUEST_FOR_NOTIFICATION, index);
				}
				
				break;
			}
			case CONTEXT_MENU_ALARM:
			{
				if(alarmAllowed)
				{
					if(canWriteSettings())
						setRingtoneOrRequestPermission(PERMISSION_REQUEST_FOR_ALARM, index);
					else
						requestWriteSettingsAndSet(PERMISSION_REQUEST_FOR_ALARM, index);
				}
				
				break;
			}
			case CONTEXT_MENU_SHARE:
			{
				if(shareEnabled)
				{
					Intent intent = null;
					
					if(playlist != null)
					{
						AudioItem currentItem = playlist.getItem(index);
						
						if(currentItem != null)
						{
							// The fallback to the app title only applies when describeItem returns
							// an empty string.
							String text = describeItem(currentItem);
							
							if(text.length() == 0)
								text = getString(R.string.listening_to, AppHelper.getActivityTitle(this, activityIndex));
							
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						}
						else
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();

					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					
					if(intent != null)
						startActivity(intent);
				}
				
				break;
			}
			case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
			{
				if(playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					
					if(audioItem == null || !audioItem.isDownloadable() || audioItem.trackType.isLiveStream())
						break;
					
					// A fresh request code keeps each download-and-play PendingIntent separate, so
					// two queued downloads do not share one play target.
					int nextRequestCode = RequestCodes.next();
					PendingIntent pending = createPlayPendingIntent(this, playlist, index, audioItem.title, nextRequestCode);
					
					if(pending != null)
					{
						// With the cache service bound, it is called directly; otherwise a
						// DOWNLOAD intent starts it and carries the same autoplay PendingIntent.
						if(audioCacheService != null)
							audioCacheService.queueDownloadWithOptions(audioItem.uri, false, true, pending);
						else
						{
							Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
							intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
							intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", pending);
			        		startService(intent);
						}

			    		analyticsEventName();
			    		getActivityTitleForAnalytics();
					}
					else
						Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
				}
				
				break;
			}
			case CONTEXT_MENU_DOWNLOAD:
			{
				if(playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					
					if(audioItem == null || !audioItem.isDownloadable() || audioItem.trackType.isLiveStream())
						break;
					
					if(audioCacheService != null)
						audioCacheService.queueDownload(audioItem.uri, false);
					else
					{
						Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
						intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
		        		startService(intent);
					}
				}
				
				break;
			}
			case CONTEXT_MENU_CANCEL_DOWNLOAD:
			{
				if(playlist != null)
				{
					if(audioCacheService != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						
						if(audioItem != null)
							audioCacheService.cancelDownload(audioItem.uri);
					}
				}
				
				break;
			}
			case CONTEXT_MENU_PLAY:
			case CONTEXT_MENU_STREAM:
				playTrack(index);
				analyticsEventName();
				getActivityTitleForAnalytics();
				break;
			case CONTEXT_MENU_PAUSE:
			{
				if(audioService == null || playlist == null)
					break;
				
				// Pause, stop and rewind act only when the chosen row is the service's current
				// track of this playlist.
				boolean isCurrentlyPlaying = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(index)) ? true : false;
				
				if(isCurrentlyPlaying)
				{
					audioService.playerType = 2;
					audioService.setActive(true);
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
				
		    	break;
		    }
			case CONTEXT_MENU_STOP:
			{
				if(audioService == null || playlist == null)
					break;
				
				boolean isCurrentlyPlaying = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(index)) ? true : false;
				
				if(isCurrentlyPlaying)
				{
					audioService.playerType = 2;
					audioService.setActive(true);
					Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(startIntent);
				}
				
		    	break;
		    }
			case CONTEXT_MENU_REWIND:
			{
				if(audioService == null || playlist == null)
					break;
				
				boolean seekForward = false;
				boolean isCurrentlyPlaying = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(index)) ? true : false;

				if(isCurrentlyPlaying)
				{
					audioService.playerType = 2;
					audioService.setActive(true);
					// Rewind goes back to 0 on the player and also resets the saved listening
					// position, so playTrack will not seek forward again. For a track that is not
					// current, only the saved position is reset.
					audioService.seekTo(0);

					if(audioCacheService != null)
						audioCacheService.setProgress(playlist.getUri(index), 0);

					seekForward = true;
				}
				else if(audioCacheService != null)
				{
					audioCacheService.setProgress(playlist.getUri(index), 0);
					seekForward = true;
				}
				
				if(seekForward)
				{
					RecyclerView.Adapter adapter = playlistView.getAdapter();
					
					if(adapter != null)
						adapter.notifyDataSetChanged();
				}
				
		    	break;
		    }
		    case CONTEXT_MENU_DELETE_DOWNLOAD:
			{
				if(playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					
					if(audioItem != null)
					{
						if(audioCacheService != null)
							audioCacheService.deleteCache(audioItem.uri);
						else
						{
							Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", audioItem.uri);
			        		startService(intent);
						}
					}
				}
				
				break;
			}
    		case CONTEXT_MENU_GET_TRACK_INFO:
    		{
				if(playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					
					if(audioItem != null)
					{
						// Only the item is recorded here; onPrepareDialog for PROGRESS_TRACK_INFO
						// starts the fetch that showDialog triggers.
						pendingAudioItem = audioItem;
						showDialog(PROGRESS_TRACK_INFO);
					}
				}
				
				break;
			}
			default:
				return super.onContextItemSelected(item);
		}

		// Every handled group returns true, even when a flag such as ringtoneAllowed stopped the
		// action.
		return true;
	}
	
	/**
	 * Sets up the list, restores saved dialog and status state, and then gets a playlist. When the
	 * manager is idle, it either starts a load for expandable arrays or builds the playlist
	 * directly. When the manager is busy, it only restores the flags and spinner.
	 */
	@Override
	public void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);
		// Created before anything else because onStart registers every receiver through it.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		
		setToolbarTitle(R.string.Podcast_1607889417_18ce54af4d_activity_title);
        playlistView = (RecyclerView)findViewById(R.id.recycler);
        playlistView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        playlistView.setLayoutManager(layoutManager);
        
        if(activityIndex == -1)
        	activityIndex = AppHelper.getActivityIndex(this);

        // This local also turns true when a track-info fetch was in progress, which the field does
        // not record; it feeds the maxAge choice below.
        boolean showingTrackInfo = false;
        
        if(savedState != null)
        {
        	showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
        	this.showingTrackInfo = showingTrackInfo;
        	lastBadHtml = savedState.getString("LastBad7Html");
        	pendingAudioItem = (AudioItem)savedState.getParcelable("GettingTrackInfo");
        	
        	if(pendingAudioItem != null)
        		showingTrackInfo = true;
        	
        	trackInfoTitle = savedState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedState.getString("TrackInfoArtist");
        	trackInfoYear = savedState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
        	statusText = savedState.getString("StatusText");
        	
        	if(statusText != null)
        		showStatusText(statusText);
        	
        	startProgressWhenReady = savedState.getBoolean("StartProgressWhenActionReady");
        	needRefreshAction = savedState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
        }
        
        Intent intent = getIntent();
        
        if(intent != null)
        {
        	// -1 means no auto-play was requested.
        	autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
        	intent.getBooleanExtra("fromNotification", false);
        }
        
        autoPlayPending = false;
		// While the manager is loading or expanding, no new request is sent; its broadcast will
		// deliver the playlist.
		boolean loadingOrExpanding = Podcast_1607889417_18ce54af4d_PlaylistManager.isLoadingOrExpanding(this);

		if (loadingOrExpanding == false)
		{
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1607889417_18ce54af4d_track_types, R.array.Podcast_1607889417_18ce54af4d_track_files);
			
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// maxAge is 0 while track info is showing or being fetched, which asks for the
				// saved playlist at any age. Otherwise it is 24 × 3600 × 1000 = 86,400,000 ms,
				// which fits in an int.
				long maxAge = (this.showingTrackInfo || showingTrackInfo) ? 0 : 24 * 3600 * 1000; // 1 day
				loadPlaylistIfStale(maxAge);
			}
			else
			{
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.id = "Podcast_1607889417_18ce54af4d/podcast_playlist_39";
				// Non-expandable arrays are turned into a playlist right here, with the same id
				// and item class that expandPlaylist uses.
				Playlist.PlaylistBuilder resourceBuilder = builder.withResources(this, R.array.Podcast_1607889417_18ce54af4d_track_files, R.array.Podcast_1607889417_18ce54af4d_track_titles, R.array.Podcast_1607889417_18ce54af4d_track_descriptions, R.array.Podcast_1607889417_18ce54af4d_track_types);
				resourceBuilder.source = Playlist.PlaylistSource.MANUAL;
				resourceBuilder.shuffleMode = currentShuffleMode();
				resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
				resourceBuilder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607889417_18ce54af4d_Episode";
				
				playlist = resourceBuilder.build();
				refreshAdapter();
			}
		}
		else
		{
			// On recreation the saved bundle already restored these flags, so they are recomputed
			// only on a fresh start.
			if (savedState == null)
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1607889417_18ce54af4d_track_types, R.array.Podcast_1607889417_18ce54af4d_track_files);
			
	    	if (Podcast_1607889417_18ce54af4d_PlaylistManager.isExpanding(this))
	    		expandRefreshAction();
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

        this.findViewById(R.id.contentAdLayout);
		AdManager.loadAd();

		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		
		// Stores the rotation current when the activity was created.
		if(display != null)
			displayRotation = display.getRotation();
	}
	
    /**
     * Puts the share item in the toolbar, and keeps the refresh item only when the playlist comes
     * from the manager. A spinner that was requested before the menu existed is started here.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		MenuItem item;
		
		if(showShareAction)
		{
			item = menu.findItem(R.id.share);
			
			if(item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				
				if(item != null)
				{
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
			menu.removeItem(R.id.share);
		
		if(needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			
			// expandRefreshAction finds refreshMenuItem set now, so it expands the item and clears
			// startProgressWhenReady.
			if(startProgressWhenReady)
    			expandRefreshAction();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, true);
	}
    
    @Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
        this.findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
	}
	
    /**
     * Cancels any running track-info fetch so it does not post a dialog to a destroyed activity.
     */
    @Override
	public void onDestroy()
	{
		if(metadataTask != null)
		{
			metadataTask.cancel(true);
			metadataTask = null;
		}
		
		pendingAudioItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;
		
		switch(item.getItemId())
		{
			case R.id.preferences:
				result = true;
				Intent intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				break;
			// Opens the current episode only when the service holds this playlist and a current
			// index is set, which is the same test onPrepareOptionsMenu uses to show the item.
			case R.id.goto_current_track:
				result = true;
				
				if(playlist != null && audioService != null)
				{
					boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					int current = playlist.getCurrentIndex();
					
					if(isCurrentPlaylist && current != -1)
					{
						Intent details = new Intent(this, Podcast_1607889417_18ce54af4d_Episode.class);
						details.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						details.putExtra("TRACK_INDEX", current);
						Podcast_1607889417_18ce54af4d_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(details);
					}
					else
					{
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				
				break;
	    	case R.id.stop:
			{
				if(audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				
				result = true;
				break;
			}
			case R.id.share:
			{
				String text = "";
				
				// With a track in the service, the text is the now-playing text plus the track
				// URI. Without one, the text comes from describeItem on this playlist's current
				// item. If both are empty, it falls back to the activity title.
				if(audioService != null && audioService.hasTrack())
				{
					String audioTitle = audioService.getNowPlayingText();
					
					// The placeholder no_track text is not shared as if it were a title.
					if(audioTitle != null && audioTitle.length() > 0 && !audioTitle.equals(getString(R.string.no_track)))
						text = getString(R.string.listening_to, audioTitle);
					
					AudioItem currentItem = audioService.getCurrentItem();
					
					if(currentItem != null)
					{
						if(text.length() > 0)
							text = text + " ";
						
						text = text + currentItem.uri;
					}
				}
				else if(playlist != null && playlist.getCurrentIndex() != -1)
				{
					AudioItem currentItem = playlist.getCurrentItem();
					text = describeItem(currentItem);
				}

				if(text.length() == 0)
					text = getString(R.string.listening_to, AppHelper.getActivityTitle(this, activityIndex));
					
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, text);
				startActivity(shareIntent);
				result = true;
				break;
			}
			case R.id.refresh:
				result = true;
				// The scroll position is saved first so refreshAdapter can restore it once the
				// expanded list arrives.
				savePlaybackState();
				expandPlaylist();
				analyticsEventName();
				getActivityTitleForAnalytics();
				break;
    		case R.id.shuffle_mode_on:
    			if(playlist != null)
    			{
    				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
    				result = true;
    			}

    			break;
    		case R.id.shuffle_mode_off:
    			if(playlist != null)
    			{
    				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
    				result = true;
    			}

    			break;
    		case R.id.repeat_mode_single:
    			if(playlist != null)
    			{
    				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
    				result = true;
    			}

    			break;
    		case R.id.repeat_mode_all:
    			if(playlist != null)
    			{
    				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
    				result = true;
    			}

    			break;
    		case R.id.repeat_mode_off:
    			if(playlist != null)
    			{
    				setRepeatMode(Playlist.RepeatMode.OFF, null);
    				result = true;
    			}
    			
    			break;
    		default:
    			break;
		}

		// Items not handled here go to the superclass.
		return (result) ? true : super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The scroll position and playlist state are saved on every pause, so
		// restoreScrollPosition has fresh values.
		savePlaybackState();
		// onRetainCustomNonConfigurationInstance sets this to true during a configuration change;
		// each pause resets it.
		retainingInstance = false;
	}
	
	/**
	 * For the info dialog, each of the five sections is shown only when its text is non-empty,
	 * with heading, line and text hidden together otherwise. For the progress dialog, a metadata
	 * fetch is started according to the kind of track.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		
		switch(id)
		{
			case TRACK_INFO_DIALOG:
			{
				if(showingTrackInfo == false || trackInfoView == null)
					return;
				
				TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
				
				if(titleView != null)
					titleView.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
				
				View artistHeaderView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				
				if(trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if(artistHeaderView != null)
						artistHeaderView.setVisibility(View.VISIBLE);
					
					if(artistLineView != null)
						artistLineView.setVisibility(View.VISIBLE);
					
					if(artistView != null)
					{
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(artistHeaderView != null)
						artistHeaderView.setVisibility(View.GONE);
					
					if(artistLineView != null)
						artistLineView.setVisibility(View.GONE);
					
					if(artistView != null)
						artistView.setVisibility(View.GONE);
				}
				
				View albumHeaderView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
				
				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if(albumHeaderView != null)
						albumHeaderView.setVisibility(View.VISIBLE);
					
					if(albumLineView != null)
						albumLineView.setVisibility(View.VISIBLE);
					
					if(albumView != null)
					{
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(albumHeaderView != null)
						albumHeaderView.setVisibility(View.GONE);
					
					if(albumLineView != null)
						albumLineView.setVisibility(View.GONE);
					
					if(albumView != null)
						albumView.setVisibility(View.GONE);
				}

				View yearHeaderView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
				
				if(trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if(yearHeaderView != null)
						yearHeaderView.setVisibility(View.VISIBLE);
					
					if(yearLineView != null)
						yearLineView.setVisibility(View.VISIBLE);
					
					if(yearView != null)
					{
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(yearHeaderView != null)
						yearHeaderView.setVisibility(View.GONE);
					
					if(yearLineView != null)
						yearLineView.setVisibility(View.GONE);
					
					if(yearView != null)
						yearView.setVisibility(View.GONE);
				}
				
				View shoutcastHeaderView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				
				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if(shoutcastHeaderView != null)
						shoutcastHeaderView.setVisibility(View.VISIBLE);
					
					if(shoutcastLineView != null)
						shoutcastLineView.setVisibility(View.VISIBLE);
					
					if(shoutcastView != null)
					{
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(shoutcastHeaderView != null)
						shoutcastHeaderView.setVisibility(View.GONE);
					
					if(shoutcastLineView != null)
						shoutcastLineView.setVisibility(View.GONE);
					
					if(shoutcastView != null)
						shoutcastView.setVisibility(View.GONE);
				}
				
				View descriptionHeaderView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
				
				if(trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if(descriptionHeaderView != null)
						descriptionHeaderView.setVisibility(View.VISIBLE);
					
					if(descriptionLineView != null)
						descriptionLineView.setVisibility(View.VISIBLE);
					
					if(descriptionView != null)
					{
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);

			            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
	
			            if(scrollView != null)
			            {
				            // The scroll is posted so it runs after the dialog is laid out and the
				            // restored scroll offset can be reached.
				            scrollView.post(new Runnable()
				            {
				                @Override
				                public void run()
				                {
				                    scrollView.scrollTo(0, trackInfoScrollY);
				                }
				            });
			            }
					}
				}
				else
				{
					if(descriptionHeaderView != null)
						descriptionHeaderView.setVisibility(View.GONE);
					
					if(descriptionLineView != null)
						descriptionLineView.setVisibility(View.GONE);
					
					if(descriptionView != null)
						descriptionView.setVisibility(View.GONE);
				}
				
				break;
			}
			case PROGRESS_TRACK_INFO:
			{
				final AudioItem item = pendingAudioItem;
				
				if(item != null)
				{
					// Live streams use a network metadata download unless their URI is
					// lastBadHtml, in which case the dialog opens at once with empty info.
					if(item.trackType.isLiveStream())
					{
						if(isNewHtml(item.uri))
						{
							pendingAudioItem = item;
				            MetadataTask mt = new MetadataTask(new TrackInfoDownloadListener(this, item));
				            metadataTask = mt;
				            String[] params = new String[1];
				            params[0] = item.uri;
							mt.execute(params);
						}
						else
							showTrackInfo(item, StreamInfo.empty());
					}
					else
					{
						pendingAudioItem = item;
						TrackInfoCallback callback = new TrackInfoLoadedCallback(this, item);
						
						// Asset tracks are opened from the app's assets under the playlist folder.
						// Example: folder "audio" and URI "ep1.mp3" open "audio/ep1.mp3"; with no
						// folder, the bare URI is used.
						if(item.isAsset())
						{
			                AssetInfoTask mt = new AssetInfoTask(callback);
			                metadataTask = mt;
			                
							try
							{
								String name = item.uri;
								String assetFolder = (playlist != null) ? playlist.folder : null;
								
								if(assetFolder != null && assetFolder.equals("") == false)
									name = assetFolder + "/" + name;
								
				                AssetFileDescriptor afd = getAssets().openFd(name);
				                AssetFileDescriptor[] params = new AssetFileDescriptor[1];
				                params[0] = afd;
				                mt.execute(params);
							}
					        catch(IOException ex)
					        {
					            // On failure the fetch state is cleared and ShowTrackInfoRunnable
					            // is posted to the handler, so the dialog does not wait forever.
					            ex.printStackTrace();
					            metadataTask = null;
					            pendingAudioItem = null;
					            
								if(handler != null)
								{
									handler.post(new ShowTrackInfoRunnable(this, item));
								}
					        }
						}
						else
						{
			                UrlInfoTask mt = new UrlInfoTask(callback);
			                metadataTask = mt;
			                String[] params = new String[1];
				            params[0] = item.uri;
							mt.execute(params);
						}
					}
				}
				else
				{
					if(handler != null)
					{
						// With no item to fetch, an error toast is posted instead.
						handler.post(new TrackInfoErrorToast(this));
					}
				}
				
				break;
			}
		}
	}
	
	/**
	 * goto_current_track is shown only when the service holds this playlist and a current index is
	 * set.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem gotoTrack = menu.findItem(R.id.goto_current_track);
		
		if(gotoTrack != null)
		{
			boolean showGotoTrack = (playlist != null && audioService != null) ? true : false;

			if(showGotoTrack)
			{
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int current = playlist.getCurrentIndex();
				
				if(isCurrentPlaylist == false || current == -1)
					showGotoTrack = false;
			}
			
			gotoTrack.setVisible(showGotoTrack);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Finishes a storage-permission request from setRingtoneOrRequestPermission using the stored
	 * pendingTrackIndex. The pending state is cleared afterwards whatever the outcome.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch(requestCode)
		{
			case PERMISSION_REQUEST_FOR_RINGTONE:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				
				break;
			case PERMISSION_REQUEST_FOR_NOTIFICATION:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				
				break;
			case PERMISSION_REQUEST_FOR_ALARM:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		
    	permissionRequestCode = -1;
		pendingTrackIndex = -1;
	}
	
	/**
	 * When coming back from the stopped state, an expandable playlist is refreshed: re-expanded if
	 * the manager last expanded it, or reloaded if saved and older than 86,400,000 ms (one day).
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		if (playlistExpandable)
		{
            AdManager.onActivityRestart();
			PlaylistStatus status = Podcast_1607889417_18ce54af4d_PlaylistManager.readStatus(this);
			
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
			{
				long maxAge = 24 * 3600 * 1000; // 1 day
				loadPlaylistIfStale(maxAge);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
    public void onResume()
    {
    	super.onResume();
    }
	
	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// Marks that the activity is being recreated for a configuration change; onPause resets
		// the flag.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}
	
	/**
	 * The keys written here must match those read in onCreate, including "LastBad7Html" and
	 * "StartProgressWhenActionReady".
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		if(pendingAudioItem != null)
			outState.putParcelable("GettingTrackInfo", pendingAudioItem);
		
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
			
		if(showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			
			if(scrollView != null)
			{
				// The dialog's scroll offset is read from the live view so the description reopens
				// at the same place.
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onUserLeaveHint()
	{
	}
	
	/**
	 * Builds the long-press menu for one row, with the track index as every item's id. Uncached
	 * remote downloadable items get download, cancel and stream choices. Local or cached items get
	 * play and delete. Playback choices need the cache service bound, while share does not.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, int index)
	{
		if(playlist == null || playlist.isValidIndex(index) == false)
			return;
		
		AudioItem audioItem = playlist.getItem(index);
		
		if(audioItem != null)
			menu.setHeaderTitle(audioItem.title);
		else
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		
		if(audioCacheService != null)
		{
			// Current means the service holds this playlist and the row is its current index.
			boolean isCurrentlyPlaying = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(index)) ? true : false;
			// The playback state comes from the playlist's own copy, which syncPlaylist sets from
			// the service.
			AudioService.PlaybackState playerState = playlist.state;
			
			if(audioItem != null && audioItem.isDownloadable() && !audioItem.isLocal() && !audioCacheService.isCached(audioItem.uri))
			{
				if(downloadAllowed)
				{
					boolean canDownload = canDownload(audioItem.uri);
					
					if(canDownload)
					{
						// Download-and-play is left out while the item is streaming. Example: a
						// remote uncached item in state QUEUED gets no download items from
						// canDownload, but canStream adds Stream.
						if(audioCacheService.getState(audioItem.uri) != CacheItem.CacheState.STREAMING)
							menu.add(CONTEXT_MENU_DOWNLOAD_AND_PLAY, index, 0, R.string.audio_context_menu_download_and_play);
						
						menu.add(CONTEXT_MENU_DOWNLOAD, index, 0, R.string.audio_context_menu_download);
					}
				}
				
				boolean isDownloading = isDownloading(audioItem.uri);
				
				if(isDownloading)
					menu.add(CONTEXT_MENU_CANCEL_DOWNLOAD, index, 0, R.string.audio_context_menu_cancel_download);

				boolean canStream = canStream(audioItem.uri);
				
				if(canStream)
					menu.add(CONTEXT_MENU_STREAM, index, 0, R.string.audio_context_menu_stream);

				if(isCurrentlyPlaying && audioService.isPlaying())
					menu.add(CONTEXT_MENU_PAUSE, index, 0, R.string.audio_context_menu_pause);

				if(isCurrentlyPlaying && (audioService.isPlaying() || audioService.isPaused()))
				{
					menu.add(CONTEXT_MENU_STOP, index, 0, R.string.audio_context_menu_stop);
					
					if(audioService != null && audioService.getPosition() > 0)
						menu.add(CONTEXT_MENU_REWIND, index, 0, R.string.audio_context_menu_rewind);
				}
				else if(audioCacheService.getProgress(audioItem.uri) > 0)
					menu.add(CONTEXT_MENU_REWIND, index, 0, R.string.audio_context_menu_rewind);
			}
			else
			{
				if(!isCurrentlyPlaying || playerState != AudioService.PlaybackState.Playing)
					menu.add(CONTEXT_MENU_PLAY, index, 0, R.string.audio_context_menu_play);

				if(isCurrentlyPlaying)
				{
					if(playerState == AudioService.PlaybackState.Playing || playerState == AudioService.PlaybackState.Preparing)
						menu.add(CONTEXT_MENU_PAUSE, index, 0, R.string.audio_context_menu_pause);
					
					if(playerState != AudioService.PlaybackState.Stopped)
						menu.add(CONTEXT_MENU_STOP, index, 0, R.string.audio_context_menu_stop);

					if(audioService != null && audioService.getPosition() > 0)
						menu.add(CONTEXT_MENU_REWIND, index, 0, R.string.audio_context_menu_rewind);
				}
				else if(audioCacheService.getProgress(audioItem.uri) > 0)
					menu.add(CONTEXT_MENU_REWIND, index, 0, R.string.audio_context_menu_rewind);
				
				if(audioItem != null && audioCacheService.isCached(audioItem.uri))
					menu.add(CONTEXT_MENU_DELETE_DOWNLOAD, index, 0, R.string.audio_context_menu_delete);
			}
		}
		
		if(shareEnabled)
			menu.add(CONTEXT_MENU_SHARE, index, 0, R.string.audio_context_menu_share);
	}
	
	/**
	 * A download is offered only when the cache service is bound and the item is not QUEUED,
	 * DOWNLOADING, DOWNLOADED or PLAYING.
	 */
	private boolean canDownload(String uri)
	{
		if(audioCacheService != null)
		{
			CacheItem.CacheState state = audioCacheService.getState(uri);
			
			if(state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING || state == CacheItem.CacheState.DOWNLOADED || state == CacheItem.CacheState.PLAYING)
				return false;
			else
				return true;
		}
		else
			return false;
	}
	
	/**
	 * Streaming is offered only when the cache service is bound and the item is not STREAMING,
	 * DOWNLOADING, DOWNLOADED or PLAYING.
	 */
	private boolean canStream(String uri)
	{
		if(audioCacheService != null)
		{
			CacheItem.CacheState state = audioCacheService.getState(uri);
			
			if(state == CacheItem.CacheState.STREAMING || state == CacheItem.CacheState.DOWNLOADING || state == CacheItem.CacheState.DOWNLOADED || state == CacheItem.CacheState.PLAYING)
				return false;
			else
				return true;
		}
		else
			return false;
	}
	
	private boolean isDownloading(String uri)
	{
		if(audioCacheService != null)
		{
			CacheItem.CacheState state = audioCacheService.getState(uri);
			return (state == CacheItem.CacheState.DOWNLOADING) ? true : false;
		}
		else
			return false;
	}
	
	private boolean hasTelephony()
	{
		// A missing TelephonyManager counts as telephony present, so the ringtone option is
		// refused only when the phone type is PHONE_TYPE_NONE.
		TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		
		if(manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
			return true;
		else
			return false;
	}
	
	/**
	 * Asks the user to allow writing system settings. The request code and index are stored, and
	 * OK opens the system screen for this package with REQUEST_SYSTEM_SETTINGS, which
	 * onActivityResult resumes. Cancel, back or dismissal clear the pending request.
	 */
	private void requestWriteSettingsAndSet(int requestCode, int index)
	{
    	permissionRequestCode = requestCode;
		pendingTrackIndex = index;
        String message = getString(R.string.write_settings_permission_request);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch(which)
				{
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.mivorio.dev22397.app142262"));
						startActivityForResult(intent, REQUEST_SYSTEM_SETTINGS);
						break;
					default:
				    	permissionRequestCode = -1;
						pendingTrackIndex = -1;
						break;
				}
			}
		};
		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
		    	permissionRequestCode = -1;
				pendingTrackIndex = -1;
			}
		};
		
		showPermissionDialog(message, listener, cancelListener);
	}
	
	/**
	 * Sets a track as a ringtone, notification or alarm sound once storage permission is granted.
	 * Without it, the method shows a rationale dialog or asks the system directly and returns;
	 * onRequestPermissionsResult finishes the job with the stored index.
	 */
	private void setRingtoneOrRequestPermission(int requestCode, int index)
	{
    	permissionRequestCode = requestCode;
		pendingTrackIndex = index;

		if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
	        if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
	        {
	            String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch(which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								// The request code is read from the field when OK is tapped, so it
								// matches the value set at the top of this method.
								ActivityCompat.requestPermissions(Podcast_1607889417_18ce54af4d.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
								break;
							default:
						    	permissionRequestCode = -1;
								pendingTrackIndex = -1;
								break;
						}
					}
				};
				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
				    	permissionRequestCode = -1;
						pendingTrackIndex = -1;
					}
				};
				
				showPermissionDialog(message, listener, cancelListener);
	        }
	        else
	        {
		        // No explanation needed, we can request the permission.
		        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
	        }
	        
	        return;
		}

		// Maps the request code to its RingtoneManager type; unknown codes do nothing and still
		// clear the pending state.
		switch(requestCode)
		{
			case PERMISSION_REQUEST_FOR_RINGTONE:
				setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				break;
			case PERMISSION_REQUEST_FOR_NOTIFICATION:
				setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case PERMISSION_REQUEST_FOR_ALARM:
				setRingtone(index, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
		}
		
    	permissionRequestCode = -1;
		pendingTrackIndex = -1;
	}
    
    /**
     * True only when external storage is mounted for reading and writing.
     */
    private static boolean isStorageMounted()
    {
    	String state = Environment.getExternalStorageState();
    	return Environment.MEDIA_MOUNTED.equals(state);
    }
    
	/**
	 * Settings.System.canWrite exists from API 23. On older versions the write-settings permission
	 * is granted at install time, so the result is true.
	 */
	private boolean canWriteSettings()
	{
		boolean result = true;
		
		if(Build.VERSION.SDK_INT >= 23)
			result = Settings.System.canWrite(this);
		
		return result;
	}
	
	/**
	 * Saves the first fully visible row, or 0 when none is fully visible, under "listIndex". It
	 * also stores the playlist's state name and current index.
	 */
	private void savePlaybackState()
	{
		if(layoutManager == null)
			return;
		
		int index = layoutManager.findFirstCompletelyVisibleItemPosition();
		
		if(index == -1)
			index = 0;
		
		int current = 0;
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			
			if(editor != null)
			{
				editor.putInt("listIndex", index);
				
				if(playlist != null)
				{
					editor.putString("playerState", playlist.state.name());
					current = playlist.getCurrentIndex();
					editor.putInt("currentTrack", current);
				}
				
				editor.commit();
			}
		}
	}
	
	/**
	 * Publishes this playlist through the manager's static current playlist, then asks the manager
	 * to write it to this podcast's JSON file.
	 */
	private void savePlaylist()
	{
		Intent save = new Intent("com.mivorio.dev22397.app142262.Podcast_1607889417_18ce54af4d.PlaylistManager.action.SAVE", null, this, Podcast_1607889417_18ce54af4d_PlaylistManager.class);
		save.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME", "Podcast_1607889417_18ce54af4d_playlist.json");
		Podcast_1607889417_18ce54af4d_PlaylistManager.setCurrentPlaylist(playlist);
		startService(save);
	}
	
	/**
	 * Expands the refresh item's action view, or defers that until onCreateOptionsMenu when the
	 * item does not exist yet.
	 */
	private void expandRefreshAction()
	{
		if(refreshMenuItem != null)
		{
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		}
		else
			startProgressWhenReady = true;
	}
	
	/**
	 * Always clears the deferred flag, so a later menu build does not start a spinner for a
	 * finished operation.
	 */
	private void collapseRefreshAction()
	{
		if(refreshMenuItem != null)
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);

		startProgressWhenReady = false;
	}
	
	/**
	 * Returns "podcast_event".
	 */
	private static String analyticsEventName()
	{
		return "Podcast".toLowerCase() + "_event";
	}
	
	/**
	 * Non-null only while the cache service is bound; onStop sets it to null after unbinding.
	 */
	private AudioCacheService audioCacheService;
	private CacheSnapshot cacheSnapshot;
	private boolean retainingInstance;
	private LocalBroadcastManager localBroadcastManager;
	private AudioService audioService;
	/**
	 * The list shown on this screen. The service may hold this same object or its own instance of
	 * the same playlist.
	 */
	private Playlist playlist;
	private PlayerType playerMode = PlayerType.STREAM;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private int toolbarSwatch;
	private TextView trackTitleView;
	private boolean timeVisible = false;
	/**
	 * These track-info fields are filled by fillTrackInfo, read by onPrepareDialog and saved and
	 * restored across recreation.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	int trackInfoScrollY;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private int bufferedPosition = -536870913;
	private int lastPosition = -536870913;

	private static Playlist.RepeatMode playlistRepeatDefault()
	{
		return Playlist.RepeatMode.OFF;
	}

    /**
     * Managed-dialog ids for showDialog, onCreateDialog and onPrepareDialog.
     */
    public static final int TRACK_INFO_DIALOG = 2;
    public static final int PROGRESS_TRACK_INFO = 3;

    /**
     * Context-menu group ids: onCreateContextMenu adds items under them and onContextItemSelected
     * switches on them.
     */
    public static final int CONTEXT_MENU_RINGTONE = 1;
    public static final int CONTEXT_MENU_NOTIFICATION = 2;
    public static final int CONTEXT_MENU_ALARM = 3;
    public static final int CONTEXT_MENU_SHARE = 4;
    public static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
    public static final int CONTEXT_MENU_DOWNLOAD = 12;
    public static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
    public static final int CONTEXT_MENU_STREAM = 14;
    public static final int CONTEXT_MENU_PLAY = 15;
    public static final int CONTEXT_MENU_PAUSE = 16;
    public static final int CONTEXT_MENU_STOP = 17;
    public static final int CONTEXT_MENU_REWIND = 18;
    public static final int CONTEXT_MENU_DELETE_DOWNLOAD = 19;
    public static final int CONTEXT_MENU_GET_TRACK_INFO = 6;
	/**
	 * Request code for the system write-settings screen, checked in onActivityResult.
	 */
	private static final int REQUEST_SYSTEM_SETTINGS = 50;
	/**
	 * Request codes for the storage-permission request, also used to pick the RingtoneManager type
	 * in setRingtoneOrRequestPermission and onRequestPermissionsResult.
	 */
	private static final int PERMISSION_REQUEST_FOR_RINGTONE = 1;
	private static final int PERMISSION_REQUEST_FOR_NOTIFICATION = 2;
	private static final int PERMISSION_REQUEST_FOR_ALARM = 3;
}
