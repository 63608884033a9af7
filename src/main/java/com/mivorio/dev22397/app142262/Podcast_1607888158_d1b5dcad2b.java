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
import java.util.Date;

/**
 * The activity is its own click listener for the player buttons and also receives row clicks and
 * context-menu requests from EpisodeAdapter. That is why the handlers below share the playlist,
 * the service fields and the pending-request fields rather than passing them around.
 */
public class Podcast_1607888158_d1b5dcad2b extends MivorioActivity implements View.OnClickListener,

   //----------------------------------------------------------------------------

      EpisodeAdapter.ItemClickListener, EpisodeAdapter.ContextMenuListener

   //----------------------------------------------------------------------------

{
   /**
    * Dialog id for the finished track-details dialog. onCreateDialog inflates it once, and
    * onPrepareDialog refills its text from the trackInfo fields each time it is shown, so those
    * fields must be set before showDialog is called with this id.
    */
   static final int DIALOG_TRACK_INFO = 2;
   /**
    * Dialog id for the indeterminate "getting track info" dialog. Preparing this dialog is what
    * starts the metadata lookup for trackInfoItem, so showing it is the only path that begins a
    * lookup.
    */
   static final int DIALOG_GETTING_TRACK_INFO = 3;

   /**
    * Request code for the system write-settings screen. onActivityResult matches it to resume a
    * parked ringtone request, so it must differ from the ringtone option values 1 to 3, which
    * serve as permission request codes.
    */
   private static final int WRITE_SETTINGS_REQUEST_CODE = 50;

   /**
    * The three ringtone options are also runtime-permission request codes.
    * setRingtoneWithPermission passes the option to requestPermissions, and
    * onRequestPermissionsResult switches on the same values to pick the RingtoneManager type.
    */
   private static final int RINGTONE_OPTION_RINGTONE = 1;
   private static final int RINGTONE_OPTION_NOTIFICATION = 2;
   private static final int RINGTONE_OPTION_ALARM = 3;

   /**
    * Context-menu group ids select the action in onContextItemSelected, while each added item's id
    * carries the row position. Every group value must therefore stay distinct, or two actions
    * would fall into the same switch case.
    */
   private static final int MENU_GROUP_RINGTONE = 1;
   private static final int MENU_GROUP_NOTIFICATION = 2;
   private static final int MENU_GROUP_ALARM = 3;
   private static final int MENU_GROUP_SHARE = 4;
   private static final int MENU_GROUP_INFO = 6;
   private static final int MENU_DOWNLOAD_AND_PLAY = 11;
   private static final int MENU_DOWNLOAD = 12;
   private static final int MENU_CANCEL_DOWNLOAD = 13;
   private static final int MENU_STREAM = 14;
   private static final int MENU_GROUP_PLAY = 15;
   private static final int MENU_GROUP_PAUSE = 16;
   private static final int MENU_GROUP_STOP = 17;
   private static final int MENU_GROUP_REWIND = 18;
   private static final int MENU_GROUP_DELETE = 19;

   /**
    * Gates the download entries offered in onCreateContextMenu. Being static, it is shared by
    * every instance of this activity.
    */
   private static boolean downloadEnabled = true;

      /**
       * Shared helper that isParentReachable consults with the "material" key.
       */
      private static MivorioActivity.ActivityHelper themeChecker = new MivorioActivity.ActivityHelper();
   /**
    * Obtained in onCreate. onStart registers every receiver with it and onStop unregisters them,
    * so broadcasts reach this activity only while it is started.
    */
   private LocalBroadcastManager localBroadcastManager;

   /**
    * The most recent cache-sync run. Each service connection and each cache LOADED broadcast
    * replaces it with a new task, and onStop cancels whichever one it holds at that moment.
    */
   private Podcast_1607888158_d1b5dcad2b.SyncCacheTask cacheSyncTask;

   /**
    * The inflated body of the track-details dialog. onPrepareDialog fills it, and
    * onSaveInstanceState reads the scroll offset of its scroll view, so it stays null until that
    * dialog has been created once.
    */
   private View trackInfoView;
    /**
     * Vertical scroll offset of the description area. It is saved across recreation, reset to 0
     * for each new result, and reapplied through a posted scrollTo once the dialog has laid out.
     */
    int trackInfoScrollY;
    /**
     * Text sections of the details dialog. onPrepareDialog shows a section with its heading and
     * divider only when its string is non-empty, and showTrackInfo empties artist, album and year,
     * so those sections stay hidden after a fresh lookup.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched. Non-null means a lookup is pending. It is saved under
     * "GettingTrackInfo", and a restored non-null value makes onCreate treat the dialog as being
     * restored.
     */
    AudioItem trackInfoItem;

    //----------------------------------------------------------------------------

   int activityIndex = -1;
   /**
    * The running lookup task. It is cancelled when the progress dialog is cancelled or the
    * activity is destroyed, and cleared when showTrackInfo receives a result.
    */
   TrackInfoTask trackInfoTask;
    /**
     * A stream URI compared by isNewBadHtml. While a live item's URI equals this value, its
     * metadata fetch is skipped and an empty result is shown instead. The value survives
     * recreation under the "LastBad7Html" key.
     */
    volatile String lastBadHtml;

   //----------------------------------------------------------------------------

   private boolean playlistExpandable;
   /**
    * Asks for track 0 to start once both the playlist and the playback service are available.
    * onCreate sets it false, and whichever of the service connection or setupAdapter acts on it
    * clears it, so playback starts once at most.
    */
   private boolean needsAutoPlay;

   //----------------------------------------------------------------------------

   private boolean retainingConfig;

   /**
    * Created in onCreate. The connection callbacks, receivers and playTrack call getAdapter on it
    * without a null check, so they rely on onCreate having run.
    */
   protected RecyclerView recyclerView;
    /**
     * Used to save the first fully visible row under "listIndex" and to scroll back to it when the
     * adapter is set up again.
     */
    protected LinearLayoutManager layoutManager;

   //----------------------------------------------------------------------------

   private MenuItem refreshMenuItem;
   /**
    * Set when showRefreshAction runs before the options menu exists. onCreateOptionsMenu sees the
    * flag and expands the refresh item as soon as it has one, so early requests are not lost.
    */
   private boolean startProgressWhenReady;
   /**
    * Decides whether the options menu keeps the refresh item. It is true only for an expandable
    * playlist, and it is saved with the instance state so recreation keeps the item.
    */
   private boolean needRefreshAction;

   //----------------------------------------------------------------------------

   boolean showingTrackInfo;

   //----------------------------------------------------------------------------

   private Playlist playlist;
   /**
    * Cleared when the cache service disconnects.
    */
   private CacheSnapshot cacheSource;

   //----------------------------------------------------------------------------

    private SeekBar seekBar;
    /**
     * Label showing elapsed time, looked up lazily by the seek runnable and the position
     * broadcast. The blink timer toggles its visibility only once it has been found.
     */
    private TextView currentTimeView;
   /**
    * Found lazily by setStatusText. playTrack and onStop drop it, so the next status update looks
    * it up again in the current layout.
    */
   private TextView titleView;
   /**
    * Last status message. It is kept so onSaveInstanceState can store it and onCreate can put it
    * back on screen after recreation.
    */
   private String statusText;

   //----------------------------------------------------------------------------

   private int toolbarColor;

    //----------------------------------------------------------------------------

    private int pendingRequestType = -1;
    /**
     * A ringtone request parked while a permission is being obtained, holding the option and the
     * playlist row. Both are -1 when nothing is pending. Every exit path of the permission dialogs
     * and callbacks resets them, so a stale request cannot fire later.
     */
    private int pendingRequestItem = -1;

   //----------------------------------------------------------------------------

    private PlayerType playerType = PlayerType.STREAM;

    //----------------------------------------------------------------------------

   private Toast toast = null;

   //----------------------------------------------------------------------------

    private int defaultBoundFlags = -536870913;
    private int defaultFlags = -536870913;

   /**
    * Playback service reference set when the binding connects and cleared in onDestroy. Handlers
    * check it before use because clicks can arrive before the connection completes.
    */
   private AudioService audioService;
   /**
    * audioBound is true once connected. audioBinding is true from the bind request onward, so
    * onStart does not bind twice while a connection is pending, and onStop unbinds when either
    * flag is set.
    */
   private boolean audioBound = false;
    private boolean audioBinding = false;

   //----------------------------------------------------------------------------

   private boolean audioCacheBound;
    /**
     * Set as soon as the cache service is started and bound, so a second onStart before the
     * connection arrives does not start or bind it again.
     */
    private boolean audioCacheStarted;
    /**
     * Cache service reference. It is set on connect and cleared only in onStop, and it doubles as
     * the adapter's cache snapshot.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
   //----------------------------------------------------------------------------

   private PlaylistManagerReceiver playlistReceiver;
   /**
    * Gate the ringtone, notification and alarm context actions. onContextItemSelected ignores
    * those groups while the matching flag is false.
    */
   private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
   private boolean alarmAllowed = false;
   /**
    * Controls whether the context menu offers Share and whether its handler acts.
    */
   private boolean shareContextEnabled = true;
   /**
    * Controls whether the toolbar Share item is shown as an action or removed from the menu.
    */
   private boolean shareActionEnabled = true;

   //----------------------------------------------------------------------------

   private AudioCacheServiceReceiver audioCacheReceiver;
   /**
    * Receivers created and registered in onStart and unregistered and nulled in onStop. The null
    * checks in onStart keep each receiver from being registered twice.
    */
   private AudioServiceReceiver audioServiceReceiver;

   /**
    * Track index from the launching intent's "AutoPlayTrack" extra, with -1 meaning none. The
    * first of the service connection or setupAdapter that has both the playlist and the service
    * consumes it.
    */
   private int pendingAutoPlayTrack = -1;

    /**
     * Reconciles this activity's playlist with whatever the playback service already holds, starts
     * a cache sync and handles any pending auto-play request once the service is reachable.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service)
        {
            // The binder exposes the service through serviceReference. The result is checked for
            // null before anything below uses it.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            audioBound = true;

            // Nothing is reconciled until a playlist exists. For an expandable playlist that
            // happens later, in PlaylistManagerReceiver, which runs the same reconciliation
            // through setLoadedPlaylistIfNeeded.
            if (playlist != null && audioService != null)
            {
                final Playlist servicePlaylist = audioService.getPlaylist();

                // If the service has no tracks, it takes this playlist. If it holds the same
                // playlist, this activity adopts the service's copy so the current index and state
                // are shared, and the adapter is pointed at that copy. If it holds another
                // playlist, it is left untouched.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    // Player type 2 is the same value that every play intent from this activity
                    // carries in its PLAYER_TYPE extra.
                    audioService.playerType = 2;
                    audioService.setActive(true);
                } else if (playlist.isSamePlaylist(servicePlaylist)) {
                    playlist = servicePlaylist;
                    audioService.playerType = 2;
                    audioService.setActive(true);

                    final EpisodeAdapter adapter =
                        (EpisodeAdapter)recyclerView.getAdapter();

                    if (adapter != null)
                    {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }

                // A fresh sync runs on every connection and captures the playlist and cache as
                // they are now. If the cache service is not bound yet, the task finds it null and
                // reports no change.
                cacheSyncTask = new SyncCacheTask();

                if (cacheSyncTask != null)
                {
                    cacheSyncTask.execute();
                }

                // A track requested by the launching intent wins over auto-play of track 0. Both
                // requests are cleared so the track starts only once. As in the list refresh, the
                // track starts only when the service is stopped or paused on another playlist.
                if (pendingAutoPlayTrack >= 0)
                {
                    // Worked example: with the service playing another playlist it is neither
                    // stopped nor paused, so the requested track does not start, yet the request
                    // is still cleared.
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist())))
                    {
                        playTrack(pendingAutoPlayTrack);
                    }

                    pendingAutoPlayTrack = -1;
                    needsAutoPlay = false;
                }
                else if (needsAutoPlay)
                {
                    // Track 0 starts here without the stopped-or-paused test that setupAdapter
                    // applies to the same request.
                    playTrack(0);

                    needsAutoPlay = false;
                }
            }

            // The go-to-current-track item depends on the service's playlist, so the menu is
            // rebuilt now that the service is known.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // Only the flag is reset. audioService keeps its last value until onDestroy.
            audioBound = false;
        }
    };

    //----------------------------------------------------------------------------

    private ServiceConnection audioCacheConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service)
        {
            // The binder returns the cache service through serviceReference, as for the playback
            // service.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            audioCacheBound = true;

            // Selects the shared cache file and preloads this activity's own cache file. onStart
            // sends the same pair again when the service is already bound, and a LOADED broadcast
            // for either name triggers a resync.
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.preload("Podcast_1607888158_d1b5dcad2b_cache.dat");

            // When the playback service is playing this playlist, it is marked active again now
            // that the cache is available.
            if (audioService != null && playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist()))
            {
                audioService.setActive(true);
            }

            final EpisodeAdapter adapter = (EpisodeAdapter)recyclerView.getAdapter();

            if (adapter != null)
            {
                // Gives the adapter the cache service as its snapshot so rows can reflect download
                // and progress state.
                adapter.setCacheSnapshot(audioCacheService);
            }

            // The sync now has a cache service to work with. Any earlier task in the field is
            // replaced, not cancelled.
            cacheSyncTask = new SyncCacheTask();

            if (cacheSyncTask != null)
            {
                cacheSyncTask.execute();
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // On disconnect the adapter's snapshot is cleared so rows stop querying the lost
            // service. The audioCacheService field itself is cleared only in onStop.
            audioCacheBound = false;
            cacheSource = null;

            final EpisodeAdapter adapter = (EpisodeAdapter)recyclerView.getAdapter();

            if (adapter != null)
            {
                adapter.setCacheSnapshot(null);
            }
        }
    };

    //----------------------------------------------------------------------------

   private boolean blinkVisible = false;
   /**
    * Each tick alternates the elapsed-time label between visible and invisible, and does nothing
    * until that label has been found.
    */
   private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
           @Override
           public final void run() {
               if (currentTimeView != null) {
                   currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                   // The flag flips after it is applied. Starting from false, the first tick hides
                   // the label and the next one shows it.
                   blinkVisible = ! blinkVisible;
               }
           }
   });

    /**
     * Created with the activity on its main thread. Lookup callbacks post dialog and toast work
     * through it so that work runs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Polls the service for the playback position and mirrors it on the seek bar and the time
     * label. It reschedules itself every second only while the service reports playing.
     */
    private Runnable seekRunnable = new Runnable() {
        @Override
        public final void run() {
            if (audioService == null || seekBar == null) {
                return;
            }

            final int position = audioService.getPosition();

            // A position of -1 means the service has none, so the label shows "0:00" instead of
            // formatting -1.
            if (position == -1) 
            {
                seekBar.setProgress(position);
                
                if (currentTimeView == null) {
                    currentTimeView = (TextView) findViewById(R.id.time_current);
                }

                if (currentTimeView != null) {
                    currentTimeView.setText("0:00");
                }

            } else { 
                seekBar.setProgress(position);

                if (currentTimeView == null) {
                    currentTimeView = (TextView) findViewById(R.id.time_current);
                }

                if (currentTimeView != null) {
                    currentTimeView.setText(TimeFormatter.format(position));
                }
            }

            // Rescheduling stops once playback is paused or stopped. The bar then keeps the last
            // position until something posts the runnable again.
            if (audioService.isPlaying()) {
                seekBar.postDelayed(this, 1000L);
            }
        }
    };

   /**
    * Display rotation recorded in onCreate, with -1 meaning unknown.
    */
   private int lastRotation = -1;

   //----------------------------------------------------------------------------

   static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int index,
                                                String title, int intentId) {
      // Wraps the play intent in a service PendingIntent. The caller passes a fresh intentId as
      // the request code, because PendingIntents that differ only in extras would otherwise match
      // and replace one another.
      return PendingIntent.getService(context, intentId, createPlayIntent(context, playlist, index, title), 0);
   }

   //----------------------------------------------------------------------------

    private static Intent createPlayIntent(Context context, Playlist playlist, int index, String title) {
        // Builds a PLAY intent aimed at AudioService carrying the track index, player type 2, the
        // playlist id and the manager prefix. It also carries a pending load request for the saved
        // playlist file, so the receiver can have the playlist reloaded by the manager.
        final Intent playIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, context,
                AudioService.class);

        playIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", index);
        playIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);

        // With no playlist the id extra is left out, and only the index, player type, prefix and
        // load request go along.
        if (playlist != null) {
            playIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_ID", playlist.id);
        }

        playIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1607888158_d1b5dcad2b_PlaylistManager.getPrefix());

        // A null or empty title is omitted rather than sent as an empty extra.
        if (title != null && !title.isEmpty()) {
            playIntent.putExtra("com.mivorio.dev22397.app142262.extra.TITLE", title);
        }

        Intent loadIntent = Podcast_1607888158_d1b5dcad2b_PlaylistManager.buildLoadIntent(context,
                "Podcast_1607888158_d1b5dcad2b_playlist.json");

        playIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));

        return playIntent;
    }

    //----------------------------------------------------------------------------

   private String describeItem(AudioItem item)
   {
      // Builds share text as the title, then the album, artist and date in parentheses, then the
      // URI, wrapped in the listening_to string. With no title only the URI is used. A null item
      // yields the wrapper around an empty string.
      String text = "";

      if (item != null) {
          if (item.title != null && item.title.length() > 0) {
              text = item.title;

              String album = item.album;
              String artist = item.artist;
              String pubDate = item.date;

              boolean hasAlbum = (album != null && album.length() > 0);
              boolean hasArtist = (artist != null && artist.length() > 0);
              boolean hasDate = (pubDate != null && pubDate.length() > 0);

              // Worked example: title "Ep 1", album "Show", no artist and a date give "Ep 1 (Show,
              // <date>) <uri>". With only an artist, "Ep 1 (Ann) <uri>". With none of the three,
              // "Ep 1 <uri>".
              if (hasAlbum || hasArtist || hasDate) {
                  text += " (";

                  if (hasAlbum) {
                      text += album;

                      if (hasArtist) {
                          text += ", " + artist;
                      }

                      if (hasDate) {
                          // The publication date is parsed and formatted in the user's locale as
                          // an abbreviated date, with no time.
                          final Date date = DateParser.parse(pubDate);

                          text += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                      }
                  } else if (hasArtist) {
                      text += artist;

                      if (hasDate) {
                          final Date date = DateParser.parse(pubDate);

                          text += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                      }
                  } else if (hasDate) {
                      final Date date = DateParser.parse(pubDate);

                      text += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                  }

                  text += ")";
              }

              if (text.length() > 0) {
                  text += " ";
              }

              text += item.uri;
          } else {
              final String uri = item.uri;

              if (uri != null && uri.length() > 0) {
                  text = item.uri;
              }
          }
      }

      return getString(R.string.listening_to, text);
   }

   //----------------------------------------------------------------------------

   private void setRingtoneWithPermission(final int option, final int index)
   {
      // The request is parked first so the rationale dialog or the permission callback can finish
      // it later with the same row.
      pendingRequestType = option;
      pendingRequestItem = index;

      // Writing a ringtone needs external storage access. Without it, the request goes either
      // through an explanation dialog or straight to the system prompt.
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
      {
         // When the system suggests explaining, the dialog's OK asks for permission using the
         // option as the request code. Cancel, any other button or dismissal clears the parked
         // request.
         if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showPermissionDialog(getString(R.string.file_save_permission_request),
                  new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                           case DialogInterface.BUTTON_POSITIVE:
                              ActivityCompat.requestPermissions(Podcast_1607888158_d1b5dcad2b.this,
                                    new String[]{
                                          Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    pendingRequestType);
                              break;
                           case DialogInterface.BUTTON_NEGATIVE:
                              pendingRequestType = -1;
                              pendingRequestItem = -1;
                              break;
                           default:
                              pendingRequestType = -1;
                              pendingRequestItem = -1;
                        }
                     }
                  },
                  new DialogInterface.OnCancelListener() {
                     @Override
                     public void onCancel(DialogInterface d) {
                        pendingRequestType = -1;
                        pendingRequestItem = -1;
                     }
                  });
         } else {
            // The answer arrives in onRequestPermissionsResult with the option as the request
            // code, which maps it back to a RingtoneManager type.
            ActivityCompat.requestPermissions(this,
                  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                  option);
         }
      } else {
         // Permission is already granted, so the option is mapped to its RingtoneManager type and
         // applied now. The parked request is then cleared, since nothing remains pending.
         switch (option) {
            case RINGTONE_OPTION_RINGTONE:
               setRingtone(index, RingtoneManager.TYPE_RINGTONE);
               break;
            case RINGTONE_OPTION_NOTIFICATION:
               setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
               break;
            case RINGTONE_OPTION_ALARM:
               setRingtone(index, RingtoneManager.TYPE_ALARM);
               break;
            default:
               break;
         }

         pendingRequestType = -1;
         pendingRequestItem = -1;
      }
   }

   //----------------------------------------------------------------------------

    private void loadPlaylist(long maxAge)
    {
        // Asks the playlist manager service to load the saved playlist file. The result comes back
        // as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to PlaylistManagerReceiver.
        final Intent intent =
                new Intent("com.mivorio.dev22397.app142262.Podcast_1607888158_d1b5dcad2b.PlaylistManager.action.LOAD",
                        null, this, Podcast_1607888158_d1b5dcad2b_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME",
                "Podcast_1607888158_d1b5dcad2b_playlist.json");
        // Callers pass 86400000 (24 × 60 × 60 × 1000, one day) or 0 when a details dialog is being
        // restored.
        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

        startService(intent);
    }

   //----------------------------------------------------------------------------

   void showTrackInfo(final AudioItem item, final StreamInfo info)
   {
      // Task and item are cleared at once so a recreation after this point does not restart a
      // finished lookup.
      trackInfoTask = null;
      trackInfoItem = null;

      if (handler != null)
      {
         // The dialog work is posted to the main-thread handler, so this method can be handed the
         // lookup result from any thread.
         handler.post(new Runnable() {
            @Override
            public final void run() {
               // The progress dialog is removed, not just dismissed, so the next request rebuilds
               // it and runs onPrepareDialog, which starts a new lookup.
               removeDialog(DIALOG_GETTING_TRACK_INFO);

               String shoutcastText = "";

               // With no stream info, or the empty sentinel, only the item title is shown and the
               // stream status section stays empty.
               if (info == null || info == StreamInfo.empty()) {
                  trackInfoTitle = item.title;
               } else {
                  String newLine = System.getProperty("line.separator");

                  // Worked example: item "Morning" with song "Tune" gives "Morning", a blank line,
                  // then "Tune". With an empty song title it is just "Morning".
                  trackInfoTitle = (info.getSongTitle().length() > 0) ? item.title + newLine + newLine + info.getSongTitle() : item.title;
                  // Five lines: online or offline, current and unique listeners, peak listeners,
                  // maximum listeners and bitrate.
                  shoutcastText = getString(info.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newLine +
                        getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + newLine +
                        getString(R.string.metadata_peak_listeners, info.peakListeners) + newLine +
                        getString(R.string.metadata_max_listeners, info.maxListeners) + newLine +
                        getString(R.string.metadata_bitrate, info.bitrate);
               }

               trackInfoShoutcast = shoutcastText;
               // These three are emptied so onPrepareDialog hides their sections after every fresh
               // result.
               trackInfoArtist = "";
               trackInfoAlbum = "";
               trackInfoYear = "";
               trackInfoDescription = item.description;

               // A new result starts the description at the top.
               trackInfoScrollY = 0;

               // The flag must be set before showDialog, because onPrepareDialog fills the view
               // only while it is true.
               showingTrackInfo = true;
               showDialog(DIALOG_TRACK_INFO);

               isNewBadHtml(item.uri);
            }
         });
      }
   }

   //----------------------------------------------------------------------------

    private void setRepeatMode(Playlist.RepeatMode mode, String toastText)
    {
        // Applies the repeat mode to the service and to this playlist, then persists it under
        // "REPEAT_MODE" as the enum name. commit writes synchronously, so the mode is on disk
        // before the toast.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev22397.app142262.SoundBoardActivity", Context.MODE_PRIVATE);

        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        // The options-menu paths pass null, so only the repeat indicator button produces a toast.
        showToast(toastText);
    }

    /**
     * One Toast is reused, so quick repeated toggles replace its text instead of queueing several
     * toasts.
     */
    private void showToast(String toastText)
    {
        if (toastText != null && toastText.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    // The mode goes to this playlist and, when the service plays it, to the service's copy.
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastText)
    {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }

        // isSamePlaylist can match a separate copy held by the service, so both objects are
        // updated to keep shuffling consistent.
        if (isPlayingThisPlaylist()) {
            audioService.getPlaylist().shuffleMode = mode;
        }

        showToast(toastText);
    }

   //----------------------------------------------------------------------------

   private void showPermissionDialog(String message,
                                     DialogInterface.OnClickListener okListener,
                                     DialogInterface.OnCancelListener cancelListener)
   {
       // Both buttons share one listener, which tells them apart by the button id. The cancel
       // listener covers back-press and outside dismissal, which press neither button.
       new android.support.v7.app.AlertDialog.Builder(this)
               .setMessage(message)
               .setPositiveButton(android.R.string.ok, okListener)
               .setNegativeButton(android.R.string.cancel, okListener)
               .setOnCancelListener(cancelListener)
             .create()
             .show();
   }

   //----------------------------------------------------------------------------

    private boolean isNewBadHtml(String html) {
        // True for a non-null URI different from lastBadHtml. A null URI is never new, and a null
        // lastBadHtml makes every non-null URI new.
        return html != null && !html.equals(lastBadHtml);
    }

    //----------------------------------------------------------------------------

    private void requestWriteSettings(final int option, final int index) {
        // Parks the request, then offers the system write-settings screen for this package.
        // Returning from it lands in onActivityResult with code 50, which retries the parked
        // request.
        pendingRequestType = option;
        pendingRequestItem = index;

        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev22397.app142262"));
                                startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestType = -1;
                                pendingRequestItem = -1;
                                break;
                            default:
                                pendingRequestType = -1;
                                pendingRequestItem = -1;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        pendingRequestType = -1;
                        pendingRequestItem = -1;
                    }
                });
    }

    //----------------------------------------------------------------------------

   private void setStatusText(String text)
   {
      // The text is kept in statusText so it can be saved. The title view is looked up lazily
      // because the view is dropped after playTrack and onStop.
      statusText = text;

      if (titleView == null) {
         titleView = (TextView) findViewById(R.id.track_title);
      }

      if (titleView != null) {
         titleView.setText(text);
      }
   }

   //----------------------------------------------------------------------------

    private void setLoadedPlaylistIfNeeded(Playlist loadedPlaylist)
    {
        // Hands the loaded playlist to the playback service, keeping the service's current track
        // and playback state where the two lists are the same playlist. Nothing happens without a
        // service and a loaded playlist.
        if (audioService != null && loadedPlaylist != null)
        {
            final Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null)
            {
                Playlist.prepare();

                //
                // If the service plays a different copy of the loaded playlist, carry its
                // current track over to the loaded playlist; if it plays another playlist,
                // leave the service alone.
                //

                if (!servicePlaylist.equals(playlist))
                {
                    // The service plays a different playlist, so neither the service nor the
                    // loaded list is touched.
                    if (!servicePlaylist.isSamePlaylist(loadedPlaylist)) {
                        return;
                    }

                    // The index on the service's copy is trusted only while the item there matches
                    // the service's current item. Otherwise the current item is looked up in the
                    // loaded list, first as an object and then by URI.
                    int currentIndex = servicePlaylist.getCurrentIndex();

                    if (currentIndex == -1 ||
                            !AudioItem.areSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        final AudioItem item = audioService.getCurrentItem();

                        if (item != null) {
                            // Worked example: the service copy says index 3, but its current item
                            // now sits at 5 in the loaded list, so indexOf returns 5. If it fails,
                            // indexOfUri tries the same item's URI.
                            currentIndex = loadedPlaylist.indexOf(item);

                            if (currentIndex == -1) {
                                currentIndex = loadedPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }

                    // An unmatched item (-1) or an out-of-range index leaves the loaded list's own
                    // current index unchanged.
                    if (loadedPlaylist.isValidIndex(currentIndex)) {
                        loadedPlaylist.setCurrentIndex(currentIndex);
                    }
                }

                // Playback state is copied so rows reflect what the service is doing with this
                // list.
                loadedPlaylist.state = audioService.getState();
            }

            // Reached unless the early return fired. This covers a service with no playlist, one
            // holding this very object, and one holding a copy of the same playlist.
            audioService.setPlaylist(loadedPlaylist);
            audioService.playerType = 2;
        }
    }

   //----------------------------------------------------------------------------

    private void playTrack(int playIndex)
    {
        // The cursor moves even when nothing can be played, so the list highlights the chosen row.
        if (playlist != null) {
            playlist.setCurrentIndex(playIndex);
        }

        // The item is read through the adapter so the position matches the row the user touched.
        final EpisodeAdapter adapter =
                (EpisodeAdapter) recyclerView.getAdapter();
        final AudioItem item =
                adapter != null ? (AudioItem) adapter.getItem(playIndex) : null;

        // Without an adapter item or a service, only the playlist cursor changes and no playback
        // starts.
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setActive(true);

            final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

            intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", playIndex);

            // A saved position of 0 or more from the cache is sent as SEEK_TO, so playback resumes
            // where the user left off. A negative value starts from the beginning.
            if (audioCacheService != null)
            {
                final int savedPosition = audioCacheService.getProgress(item.uri);

                if (savedPosition >= 0)
                {
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", savedPosition);
                }
            }

            startService(intent);

            // Dropped so the next status update looks the view up again.
            titleView = null;

            // If the service is not bound, the same play intent is used to bind, and
            // onServiceConnected then reconciles the playlist.
            if (!audioBound) {
                audioBinding = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

   //----------------------------------------------------------------------------

   private void setRingtone(int index, int ringtoneType)
   {
      // Checks run in order: storage mounted, playlist present, item valid, not a live stream, and
      // phone service for the ringtone type. Each failure shows its own toast and stops.
      if (isExternalStorageMounted()) {
         AudioItem item = null;

         if (playlist != null) {
            if (playlist.isValidIndex(index)) {
               item = playlist.getItem(index);
            }

            if (item != null) {
                // Live streams have no file to use, so any of the three types is refused with its
                // name in the message.
                if (item.trackType.isLiveStream()) {
                    final String typeName = ringtoneTypeName(ringtoneType);

                    Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream, typeName),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                // Only the ringtone type needs a phone radio. Notification and alarm sounds are
                // still allowed on devices without one.
                if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                    return;
                }

               // The item, its folder and the type go to SetRingtoneService, which reports back
               // with a RINGTONE_SET or ERROR broadcast.
               final Intent intent = new Intent(this, SetRingtoneService.class);

               intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_ITEM", item);
               intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
               intent.putExtra("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

               startService(intent);
            } else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item,
                     Toast.LENGTH_LONG).show();
            }
         } else {
            Toast.makeText(this, R.string.error_no_playlist,
                  Toast.LENGTH_LONG).show();
         }
      } else {
         String typeName = ringtoneTypeName(ringtoneType);

         Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName),
               Toast.LENGTH_LONG).show();
      }
   }

   //----------------------------------------------------------------------------

   private String ringtoneTypeName(int ringtoneType)
   {
      int resId;

      // Callers pass only the three RingtoneManager types, and any other value throws.
      switch (ringtoneType) {
         case RingtoneManager.TYPE_RINGTONE:
            resId = R.string.ringtone;
            break;
         case RingtoneManager.TYPE_NOTIFICATION:
            resId = R.string.notification_sound;
            break;
         case RingtoneManager.TYPE_ALARM:
            resId = R.string.alarm_sound;
            break;
         default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
      }

      return getString(resId);
   }

   //----------------------------------------------------------------------------

    private static String getEventName() {
        // Evaluates to "podcast_event".
        return "Podcast".toLowerCase() + "_event";
    }

    //----------------------------------------------------------------------------

   private void expandPlaylist()
   {
      // Seeds the manager's static slot with an empty playlist carrying this list's id and
      // settings, then asks the manager to fill it from the four resource arrays and save the
      // result. Completion comes back as PLAYLIST_EXPANDED or an ERROR with ERROR_EXPANDING.
      final Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607888158_d1b5dcad2b.PlaylistManager.action.EXPAND",
            null, getApplicationContext(), Podcast_1607888158_d1b5dcad2b_PlaylistManager.class);
      final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);

      builder.id = "Podcast_1607888158_d1b5dcad2b/podcast_playlist_24";
      builder.source = Playlist.PlaylistSource.MANUAL;
      // The shuffle mode in use is carried over, while repeat starts OFF. PlaylistManagerReceiver
      // later restores the current repeat mode on the expanded list.
      builder.shuffleMode = getShuffleMode();
      builder.repeatMode = Playlist.RepeatMode.OFF;
      builder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607888158_d1b5dcad2b_Episode";

      Podcast_1607888158_d1b5dcad2b_PlaylistManager.setLoadedPlaylist(builder.build());

      intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILES_RES_ID",
            R.array.Podcast_1607888158_d1b5dcad2b_track_files);
      intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Podcast_1607888158_d1b5dcad2b_track_titles);
      intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Podcast_1607888158_d1b5dcad2b_track_descriptions);
      intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Podcast_1607888158_d1b5dcad2b_track_types);
      intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME",
            "Podcast_1607888158_d1b5dcad2b_playlist.json");
      // The manager saves after expanding, which is why the EXPANDED branch of
      // PlaylistManagerReceiver does not call savePlaylist.
      intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

      startService(intent);

      // The refresh progress stays up until hideRefreshAction runs on an EXPANDED broadcast, an
      // expanding error or onStop.
      showRefreshAction();
   }

   //----------------------------------------------------------------------------

   private void setupAdapter() {
      // Returns without doing anything until onCreate has created the list view.
      if ( recyclerView == null )
         return;

      // The first call builds the adapter with this activity as context and both listeners. Later
      // calls swap in the current playlist, and the cache only when bound.
      if ( recyclerView.getAdapter() == null ) {
         EpisodeAdapter adapter = new EpisodeAdapter (
               this,
               this,
               this,
               playlist,
               audioCacheService,
               R.layout.podcast_list_row_podcast_1607888158_d1b5dcad2b
         );

         recyclerView.setAdapter ( adapter );
      } else {
         final EpisodeAdapter adapter =
               (EpisodeAdapter)recyclerView.getAdapter();

         if (adapter != null) {
            adapter.setPlaylist(playlist);

            if (audioCacheService != null)
            {
               adapter.setCacheSnapshot(audioCacheService);
            }
         }
      }

      // The scroll position is restored every time the list data is set up, using the row saved by
      // savePlaylistState.
      restoreScrollPosition();

       // Pending auto-play can run only with both a playlist and a service. Otherwise the request
       // waits for onServiceConnected.
       if (playlist != null && audioService != null) {
           boolean usePlaylist = false;

            if (pendingAutoPlayTrack >= 0) {
                final Playlist previousPlaylist = audioService.getPlaylist();

                usePlaylist = playlist.isSamePlaylist(previousPlaylist);

                // Playback starts only if the service is stopped, or paused on some other
                // playlist. A service paused on a matching playlist is left as it is.
                if (audioService.isStopped() || (audioService.isPaused() && !usePlaylist)) {
                    playTrack(pendingAutoPlayTrack);
                }

                pendingAutoPlayTrack = -1;
            } else if (needsAutoPlay) {
               final Playlist previousPlaylist = audioService.getPlaylist();

                usePlaylist = playlist.isSamePlaylist(previousPlaylist);

                if (audioService.isStopped() || (audioService.isPaused() && !usePlaylist)) {
                    playTrack(0);
                }
            } else {
              // With no request pending there is nothing to clear, and needsAutoPlay is already
              // false.
              return;
            }

           // Cleared whether or not playback started, so a service paused on this playlist is not
           // restarted by a later refresh.
           needsAutoPlay = false;
        }
   }

   //----------------------------------------------------------------------------

    private Playlist.ShuffleMode getShuffleMode() {
        // Priority is the playlist's mode, then the service's mode, then SEQUENTIAL. The local
        // starts null, so the outer test always passes. Worked example: no playlist and no service
        // yields SEQUENTIAL.
        Playlist.ShuffleMode shuffleMode = null;

        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else {
                if (audioService != null) {
                    shuffleMode = audioService.getShuffleMode();
                } else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                }
            }
        }

        return shuffleMode;
    }

    //----------------------------------------------------------------------------

   private void restoreScrollPosition()
   {
      // Reads "listIndex" from this activity's own preferences file, with 0 when absent, so a
      // first visit starts at the top.
      final SharedPreferences preferences = getPreferences(MODE_PRIVATE);

      if ( preferences != null )
      {
         final int index = preferences.getInt ( "listIndex", 0 );

         if ( layoutManager != null )
         {
             layoutManager.scrollToPosition ( index );
         }
      }
   }

   //----------------------------------------------------------------------------

   private void savePlaylistState()
   {
       // Stores the first fully visible row, using 0 when none is fully visible (-1). It also
       // stores the playlist's state name and current index. Nothing is saved before the layout
       // manager exists.
       if ( layoutManager != null )
      {
          int index = layoutManager.findFirstCompletelyVisibleItemPosition();

         if ( index == -1 )
         {
            index = 0;
         }

         final SharedPreferences preferences = getPreferences(MODE_PRIVATE);

         if ( preferences != null )
         {
            final SharedPreferences.Editor editor = preferences.edit();

            if ( editor != null )
            {
               editor.putInt ( "listIndex", index );

               if ( playlist != null ) {
                   editor.putString("playerState", playlist.state.name());
                   editor.putInt("currentTrack", playlist.getCurrentIndex());
               }

               editor.commit();
            }
         }
      }
   }

    //----------------------------------------------------------------------------

   private boolean isPlayingThisPlaylist()
   {
      boolean rc = false;

      // Compares with isSamePlaylist, so a separate copy of the same playlist in the service
      // counts as this one.
      rc = (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
      return rc;
   }

    //----------------------------------------------------------------------------

    private boolean canWriteSettings()
    {
        // Before Android 6.0 there is no runtime grant for system settings, so writing is treated
        // as allowed.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    //----------------------------------------------------------------------------

    /**
     * Returns true if this device supports phone service (GSM, CDMA, SIP, etc.)
     */
    private boolean hasPhoneService() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // A missing TelephonyManager counts as having phone service. Only PHONE_TYPE_NONE counts
        // as none.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

   //----------------------------------------------------------------------------

    private static boolean isExternalStorageMounted() {
        // True only in the fully mounted, writable state.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    //----------------------------------------------------------------------------

   private void showRefreshAction()
   {
      // Expands the refresh item's action view if the menu exists. Otherwise it defers through
      // startProgressWhenReady.
      if (refreshMenuItem != null) {
          android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
          startProgressWhenReady = false;
      } else {
         // The menu item isn't ready yet; start the progress once it is.
         startProgressWhenReady = true;
      }
   }

    //----------------------------------------------------------------------------

   private void hideRefreshAction()
   {
      // The deferred flag is cleared even without a menu item, so a later menu build does not
      // start progress for finished work.
      if (refreshMenuItem != null) {
          android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
      }

      startProgressWhenReady = false;
   }

   //----------------------------------------------------------------------------

    private void savePlaylist() {
        // Publishes the current playlist through the manager's static slot and then asks it to
        // save to the JSON file. The slot must be set before the intent is sent, because the
        // manager reads it when handling SAVE.
        Intent intent = new Intent("com.mivorio.dev22397.app142262.Podcast_1607888158_d1b5dcad2b.PlaylistManager.action.SAVE",
                null, this, Podcast_1607888158_d1b5dcad2b_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.FILENAME",
                "Podcast_1607888158_d1b5dcad2b_playlist.json");

        Podcast_1607888158_d1b5dcad2b_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    //----------------------------------------------------------------------------

   // ItemClickListener
   @Override
   public final void onItemClick(final int position)
   {
      // Negative positions, such as the -1 RecyclerView uses for no position, are ignored.
      if ( position < 0 )
      {
         return;
      }

      Intent intent = new Intent ( this, Podcast_1607888158_d1b5dcad2b_Episode.class );
      // CLEAR_TOP brings an episode screen already in the task to the front instead of stacking a
      // second one.
      intent.addFlags ( Intent.FLAG_ACTIVITY_CLEAR_TOP );
      intent.putExtra ( "TRACK_INDEX", position );
      // The episode screen gets the same playlist object through the manager's static slot, so the
      // row index stays valid.
      Podcast_1607888158_d1b5dcad2b_PlaylistManager.setLoadedPlaylist(playlist);
      AdManager.launch ( this, new ActivityLaunch(this, intent ) );
   }

    //----------------------------------------------------------------------------

   // ContextMenuListener
   @Override
   public final void onCreateContextMenu(ContextMenu menu, int position)
   {
       // An unknown or out-of-range position produces no items at all, not even Share.
       if (playlist == null || !playlist.isValidIndex(position)) {
           return;
      }

      final AudioItem item = playlist.getItem(position);

      if (item != null) {
         menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

      // Without a bound cache service the menu offers only Share, because every other choice
      // depends on cache state.
      if (audioCacheService != null) {
          // Remote items not yet in the cache get download and stream choices. Local or cached
          // items fall to the play, pause and delete branch.
          if (item != null && item.isRemote() && !item.isLocal() && !audioCacheService.isCached(item.uri)) {
              //
              // Remote item that isn't in the cache yet
              //

              if (downloadEnabled) {
                  final String uri = item.uri;
                  boolean enabled = false;

                  if (audioCacheService != null) {
                      final CacheItem.CacheState itemState = audioCacheService.getState(uri);

                      // Worked example: state NONE or STOPPED enables downloading. QUEUED,
                      // DOWNLOADING, DOWNLOADED and PLAYING do not.
                      enabled = (itemState != CacheItem.CacheState.QUEUED) &&
                              (itemState != CacheItem.CacheState.DOWNLOADING) &&
                              (itemState != CacheItem.CacheState.DOWNLOADED) &&
                              (itemState != CacheItem.CacheState.PLAYING);
                  }

                  if (enabled) {
                      // A STREAMING item may still be downloaded, but "download and play" is
                      // hidden because it is already playing.
                      if (audioCacheService.getState(item.uri) != CacheItem.CacheState.STREAMING) {
                          menu.add(MENU_DOWNLOAD_AND_PLAY, position, 0, R.string.audio_context_menu_download_and_play);
                      }

                      menu.add(MENU_DOWNLOAD, position, 0, R.string.audio_context_menu_download);
                  }
              }

              {
                  // Cancel appears only while a download is in progress.
                  final boolean isDownloading = (audioCacheService != null &&
                          audioCacheService.getState(item.uri) == CacheItem.CacheState.DOWNLOADING);

                  if (isDownloading) {
                      menu.add(MENU_CANCEL_DOWNLOAD, position, 0, R.string.audio_context_menu_cancel_download);
                  }
              }

              {
                  final String uri = item.uri;
                  boolean enabled = false;

                  if (audioCacheService != null) {
                      final CacheItem.CacheState itemState = audioCacheService.getState(uri);

                      // Stream is offered unless the item is streaming, downloading, downloaded or
                      // playing. A QUEUED item can still be streamed.
                      enabled = (itemState != CacheItem.CacheState.STREAMING) &&
                              (itemState != CacheItem.CacheState.DOWNLOADING) &&
                              (itemState != CacheItem.CacheState.DOWNLOADED) &&
                              (itemState != CacheItem.CacheState.PLAYING);
                  }

                  if (enabled) {
                      menu.add(MENU_STREAM, position, 0, R.string.audio_context_menu_stream);
                  }
              }

              // Only the service's current row gets live pause, stop and rewind. Other rows rely
              // on saved cache progress.
              final boolean playingThis = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()));
              final boolean playTrack = (playingThis && playlist.isCurrent(position));

              if (playTrack && audioService.isPlaying()) {
                  menu.add(MENU_GROUP_PAUSE, position, 0, R.string.audio_context_menu_pause);
              }

              // Stop is offered while the current row is playing or paused. Rewind is offered once
              // the live position is past 0.
              if (playTrack && (audioService.isPlaying() || audioService.isPaused())) {
                  menu.add(MENU_GROUP_STOP, position, 0, R.string.audio_context_menu_stop);

                  if (audioService != null && audioService.getPosition() > 0) {
                      menu.add(MENU_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
                  }
              } else if (audioCacheService.getProgress(item.uri) > 0) {
                  menu.add(MENU_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
              }
          } else {
              final boolean playingThis = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()));
              final boolean playTrack = (playingThis && playlist.isCurrent(position));
              // This branch uses the playlist's recorded state, not a live service query, to
              // choose play, pause and stop.
              final AudioService.PlaybackState state = playlist.state;

              // Play is offered for every row except the current one while it is Playing.
              if (!playTrack || (state != AudioService.PlaybackState.Playing)) {
                  menu.add(MENU_GROUP_PLAY , position, 0, R.string.audio_context_menu_play);
              }

              if (playTrack) {
                  // Pause also covers Preparing, so the user can halt a track that is still
                  // buffering.
                  if ((state == AudioService.PlaybackState.Playing) || (state == AudioService.PlaybackState.Preparing)) {
                      menu.add(MENU_GROUP_PAUSE, position, 0, R.string.audio_context_menu_pause);
                  }

                  if (state != AudioService.PlaybackState.Stopped) {
                      menu.add(MENU_GROUP_STOP, position, 0, R.string.audio_context_menu_stop);
                  }

                  if (audioService != null && audioService.getPosition() > 0) {
                      menu.add(MENU_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
                  }
              } else if (audioCacheService.getProgress(item.uri) > 0) {
                  menu.add(MENU_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
              }

              // Delete is offered only when a cached copy exists.
              if (item != null && audioCacheService.isCached(item.uri)) {
                  menu.add(MENU_GROUP_DELETE, position, 0, R.string.audio_context_menu_delete);
              }
          }
      }

        if ( shareContextEnabled ) {
            menu.add( MENU_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
        }
   }

    //----------------------------------------------------------------------------

   @Override
   protected String getActivityTitleForAnalytics()
   {
      return getString(R.string.Podcast_1607888158_d1b5dcad2b_activity_title);
   }

   // ///////////////////////////////////////////////////////////////

   @Override
   protected String getActivityTypeForAnalytics()
   {
      return "Podcast";
   }

   // ///////////////////////////////////////////////////////////////

   @Override
   protected boolean getHandleCustomWindowColor()
   {
      return false;
   }

   // ///////////////////////////////////////////////////////////////

   @Override
   public String[] getParentClassNamesArray()
   {
      // The class names come from a resource array, so the parent chain is configured in
      // resources.
      return getResources().getStringArray(R.array.activity_000_classes);
   }

   // ///////////////////////////////////////////////////////////////

   @Override
   protected boolean isDetailActivity()
   {
      return false;
   }

   // ///////////////////////////////////////////////////////////////

   @Override
   protected boolean isParentReachable()
   {
      // Delegates to the shared helper with the "material" key.
      return themeChecker.isReachable(this, "material");
   }

   // ///////////////////////////////////////////////////////////////

   @Override
   protected boolean isToolbarEnabled()
   {
      return true;
   }

   // ///////////////////////////////////////////////////////////////

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // After the write-settings screen returns, a parked request is retried through the
      // storage-permission step. If access is still missing, the request is dropped. The result is
      // always passed on to the superclass.
      if ( requestCode == WRITE_SETTINGS_REQUEST_CODE )
      {
         if ( canWriteSettings() )
         {
            if ( pendingRequestType != -1 && pendingRequestItem != -1 )
            {
               setRingtoneWithPermission(pendingRequestType, pendingRequestItem);
            }
         }
         else
         {
            pendingRequestType = -1;
            pendingRequestItem = -1;
         }
      }

      super.onActivityResult ( requestCode, resultCode, data );
   }

   // ///////////////////////////////////////////////////////////////

   @Override
   public void onBackPressed()
   {
      super.onBackPressed();
   }

   // ///////////////////////////////////////////////////////////////

   @Override
   public void onClick(final View view)
   {
      if ( view != null )
      {
         final int id = view.getId();

         // Play gives the service this playlist and starts at the playlist's current index, or at
         // 0 with no playlist.
         if ( id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;

                final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                startService(intent);

                getEventName();
                getActivityTitleForAnalytics();
            }
         } else if ( id == R.id.pause ) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
         } else if ( id == R.id.stop ) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
         } else if ( id == R.id.prev ) {
                // If the service plays this list, the service steps back. Otherwise only the local
                // cursor moves and the list redraws, with nothing playing.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else {
                if (playlist != null)
                 {
                    playlist.previous();

                     final RecyclerView.Adapter<?> adapter =
                           recyclerView.getAdapter();

                     if (adapter != null) {
                         adapter.notifyDataSetChanged();
                     }
                 }
                 else
                 {
                    Toast.makeText(Podcast_1607888158_d1b5dcad2b.this,
                          R.string.error_no_playlist,
                          Toast.LENGTH_LONG).show();
                 }
             }
         } else if ( id == R.id.next ) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else {
                if (playlist != null)
                 {
                    playlist.advance(Playlist.AdvanceMode.MANUAL);

                     final RecyclerView.Adapter<?> adapter =
                           recyclerView.getAdapter();

                     if (adapter != null) {
                         adapter.notifyDataSetChanged();
                     }
                 }
                 else
                 {
                    Toast.makeText(Podcast_1607888158_d1b5dcad2b.this,
                          R.string.error_no_playlist,
                          Toast.LENGTH_LONG).show();
                 }
             }
         } else if (id == R.id.indicator_shuffle) {
             Playlist.ShuffleMode newMode;
             String message = null;

             // Toggles between SEQUENTIAL and SHUFFLE, judged by getShuffleMode, and toasts the
             // new state.
             if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                 newMode = Playlist.ShuffleMode.SHUFFLE;
                 message = getString(R.string.audio_shuffle_is_on);
             } else {
                 newMode = Playlist.ShuffleMode.SEQUENTIAL;
                 message = getString(R.string.audio_shuffle_is_off);
             }
             setShuffleMode(newMode, message);
         } else if (id == R.id.indicator_repeat) {
             String message = null;
             // Cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again, treating a missing playlist or
             // mode as OFF.
             Playlist.RepeatMode newMode = (playlist != null && playlist.repeatMode != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;

             switch(newMode) {
                 case OFF:
                     newMode = Playlist.RepeatMode.ONE_TRACK;
                     message = getString(R.string.repeating_current_song);
                     setRepeatMode(newMode, message);
                     break;
                 case ONE_TRACK:
                     newMode = Playlist.RepeatMode.ALL_TRACKS;
                     message = getString(R.string.repeating_all_songs);
                     setRepeatMode(newMode, message);
                     break;
                 case ALL_TRACKS:
                     newMode = Playlist.RepeatMode.OFF;
                     message = getString(R.string.repeat_is_off);
                     setRepeatMode(newMode, message);
                     break;
                 default:
                     break;
             }
         }
      }
   }

    //----------------------------------------------------------------------------

   @Override
   public boolean onContextItemSelected(MenuItem item)
   {
      // The item id is the row position set in onCreateContextMenu. An id of -1 goes to the
      // superclass.
      final int index = item.getItemId();

      if ( index != -1 ) {
         switch ( item.getGroupId() ) {
            case MENU_GROUP_INFO:
               if (playlist != null) {
                  final AudioItem infoItem = playlist.getItem(index);

                  if (infoItem != null) {
                     // The item is stored before showDialog, because onPrepareDialog of the
                     // progress dialog reads it to start the lookup.
                     trackInfoItem = infoItem;
                     showDialog(DIALOG_GETTING_TRACK_INFO);
                  }
               }
               break;

            case MENU_GROUP_RINGTONE:
               if (ringtoneAllowed) {
                  // Write-settings access is needed first. When present, the flow moves on to the
                  // storage permission, and when absent, the user is sent to grant it with the
                  // request parked.
                  if (canWriteSettings()) {
                     setRingtoneWithPermission(RINGTONE_OPTION_RINGTONE, index);
                  } else {
                     requestWriteSettings(RINGTONE_OPTION_RINGTONE, index);
                  }
               }
               break;

            case MENU_GROUP_NOTIFICATION:
               if (notificationAllowed) {
                  if (canWriteSettings()) {
                     setRingtoneWithPermission(RINGTONE_OPTION_NOTIFICATION, index);
                  } else {
                     requestWriteSettings(RINGTONE_OPTION_NOTIFICATION, index);
                  }
               }
               break;

            case MENU_GROUP_ALARM:
               if (alarmAllowed) {
                  if (canWriteSettings()) {
                     setRingtoneWithPermission(RINGTONE_OPTION_ALARM, index);
                  } else {
                     requestWriteSettings(RINGTONE_OPTION_ALARM, index);
                  }
               }
               break;

            case MENU_GROUP_SHARE:
               if (shareContextEnabled) {
                   Intent intent = null;

                   if (playlist != null) {
                       final AudioItem shareItem = playlist.getItem(index);

                       if (shareItem != null) {
                           String sharedText = describeItem(shareItem);

                           // The check falls back to the activity title when the description comes
                           // back empty.
                           if (sharedText.length() == 0) {
                               final String appName =
                                       AppHelper.getActivityTitle(Podcast_1607888158_d1b5dcad2b.this, activityIndex);

                               sharedText = getString(R.string.listening_to, appName);
                           }

                           intent = new Intent(Intent.ACTION_SEND);
                           intent.setType("text/plain");
                           intent.putExtra(Intent.EXTRA_TEXT, sharedText);
                       } else {
                           Toast.makeText(Podcast_1607888158_d1b5dcad2b.this,
                               R.string.error_could_not_get_selected_item,
                               Toast.LENGTH_LONG).show();
                       }
                   } else {
                       Toast.makeText(Podcast_1607888158_d1b5dcad2b.this,
                           R.string.error_no_playlist,
                           Toast.LENGTH_LONG).show();
                   }

                   if (intent != null) {
                       startActivity(intent);
                   }
               }
               break;

            case MENU_DOWNLOAD_AND_PLAY:
               if (playlist != null) {
                  final AudioItem localItem = playlist.getItem(index);

                  if (localItem != null && localItem.isRemote() && !localItem.trackType.isLiveStream()) {
                     // A fresh request code keeps this play PendingIntent from replacing one
                     // already queued for another download.
                     final int intentId = RequestCodes.next();

                     final PendingIntent playIntent =
                           createPlayPendingIntent(Podcast_1607888158_d1b5dcad2b.this, playlist, index, localItem.title, intentId);

                     if (playIntent != null) {
                        if (audioCacheService != null) {
                           // With the cache bound, the download is queued directly with auto-play
                           // and the play intent. Otherwise the cache service is started with a
                           // DOWNLOAD intent carrying the same information as extras.
                           audioCacheService.queueDownloadWithOptions(localItem.uri, false, true, playIntent);
                        } else {
                           final Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null,
                                 getApplicationContext(), AudioCacheService.class);

                           intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", localItem.uri);
                           intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                           intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", playIntent);
                           startService(intent);
                        }

                        getEventName();
                        getActivityTitleForAnalytics();
                     } else {
                        Toast.makeText(Podcast_1607888158_d1b5dcad2b.this,
                              R.string.error_unable_to_start_audio_service,
                              Toast.LENGTH_LONG).show();
                     }
                  }
               }
               break;

            case MENU_DOWNLOAD:
               if (playlist != null) {
                  final AudioItem localItem = playlist.getItem(index);

                  if (localItem != null && localItem.isRemote() && !localItem.trackType.isLiveStream()) {
                     // Same two paths as download-and-play, but without auto-play.
                     if (audioCacheService == null) {
                        final Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null,
                              getApplicationContext(), AudioCacheService.class);

                        intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", localItem.uri);
                        intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                        startService(intent);
                     } else {
                        audioCacheService.queueDownload(localItem.uri, false);
                     }
                  }
               }
               break;

            case MENU_CANCEL_DOWNLOAD:
               if (playlist != null && audioCacheService != null) {
                  final AudioItem localItem = playlist.getItem(index);

                  if (localItem != null) {
                     audioCacheService.cancelDownload(localItem.uri);
                  }
               }
               break;

            // Both choices go through playTrack. The cache service decides whether the item
            // streams or plays from disk.
            case MENU_STREAM:          // Same as MENU_GROUP_PLAY for now
            case MENU_GROUP_PLAY:
               playTrack(index);

               getEventName();
               getActivityTitleForAnalytics();
               break;

            case MENU_GROUP_PAUSE:
               if (audioService != null && playlist != null) {
                  // Pause and Stop act only on the service's current row of this playlist. On
                  // other rows they do nothing but still count as handled.
                  final boolean playingThis = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(index));

                  if (playingThis) {
                     audioService.playerType = 2;
                     audioService.setActive(true);
                     startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                  }
               }
               break;

            case MENU_GROUP_STOP:
               if (audioService != null && playlist != null) {
                  final boolean playingThis = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(index));

                  if (playingThis) {
                     audioService.playerType = 2;
                     audioService.setActive(true);
                     startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                  }
               }
               break;

            case MENU_GROUP_REWIND:
               if (audioService != null && playlist != null) {
                  final boolean playingThis = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(index));
                  boolean refreshList = false;

                  if (playingThis) {
                     audioService.playerType = 2;
                     audioService.setActive(true);
                     // For the current row, playback seeks to 0 and the saved progress is reset.
                     // For other rows only the saved progress is reset. The list redraws in both
                     // cases.
                     audioService.seekTo(0);

                     if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(index), 0);
                     }

                     refreshList = true;
                  } else if (audioCacheService != null) {
                     audioCacheService.setProgress(playlist.getUri(index), 0);
                     refreshList = true;
                  }

                  if (refreshList) {
                     final RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();

                     if (adapter != null) {
                        adapter.notifyDataSetChanged();
                     }
                  }
               }
               break;

            case MENU_GROUP_DELETE:
               if (playlist != null) {
                  final AudioItem deleteItem = playlist.getItem(index);

                  if (deleteItem != null)
                  {
                     // Deletion goes through the bound service when available, or otherwise
                     // through a DELETE intent that starts the service.
                     if (audioCacheService == null)
                     {
                        final Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null,
                              getApplicationContext(), AudioCacheService.class);

                        intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", deleteItem.uri);

                        startService(intent);
                     }
                     else
                     {
                        audioCacheService.deleteCache(deleteItem.uri);
                     }
                  }
               }
               break;

            default:
               return super.onContextItemSelected(item);
         }

         return true;
      }

      return super.onContextItemSelected(item);
   }

    //----------------------------------------------------------------------------

   @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);

    localBroadcastManager = LocalBroadcastManager.getInstance(this);

    setToolbarTitle(R.string.Podcast_1607888158_d1b5dcad2b_activity_title);

    recyclerView = (RecyclerView)findViewById(R.id.recycler);
    // A fixed size lets RecyclerView skip remeasuring itself when the adapter's data changes.
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    if (activityIndex == -1) {
          activityIndex = AppHelper.getActivityIndex(this);
    }

      boolean restoringTrackInfo;

      // A restored session brings back the dialog text, the status message and the refresh-action
      // flags. A restored trackInfoItem means a lookup was in progress, which also counts as
      // restoring the dialog.
      if ( savedInstanceState != null )
      {
         restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         showingTrackInfo = restoringTrackInfo;
         // The key must match the one written in onSaveInstanceState.
         lastBadHtml = savedInstanceState.getString("LastBad7Html");
         trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

         if (trackInfoItem != null) {
            restoringTrackInfo = true;
         }

         trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

         statusText = savedInstanceState.getString("StatusText");

         if (statusText != null) {
            setStatusText(statusText);
         }

         startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }
      else
      {
         restoringTrackInfo = false;
      }

      final Intent intent = getIntent();

      if ( intent != null ) {
          // -1 means no track was requested. The value is consumed later by the service connection
          // or setupAdapter.
          pendingAutoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
          intent.getBooleanExtra("fromNotification", false);
      }

      needsAutoPlay = false;

         // While the manager is already loading or expanding, a new request would duplicate work,
         // so the else branch only restores flags and progress.
         if (!Podcast_1607888158_d1b5dcad2b_PlaylistManager.isLoadingOrExpanding(this)) {
             playlistExpandable = Playlist.isExpandable(this,

                     R.array.Podcast_1607888158_d1b5dcad2b_track_types,

                     R.array.Podcast_1607888158_d1b5dcad2b_track_files);

             // Expandable playlists come from the saved file. The maximum age is one day normally,
             // or 0 while the details dialog is being restored.
             if (playlistExpandable) {
                 needRefreshAction = true;
                 loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                // A non-expandable playlist is built directly from the four resource arrays, with
                // the same id and settings used by expandPlaylist, and is shown right away.
                final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);

                builder.id = "Podcast_1607888158_d1b5dcad2b/podcast_playlist_24";

                final Playlist.PlaylistBuilder resourceBuilder = builder.withResources(
                        this,
                        R.array.Podcast_1607888158_d1b5dcad2b_track_files,
                        R.array.Podcast_1607888158_d1b5dcad2b_track_titles,
                        R.array.Podcast_1607888158_d1b5dcad2b_track_descriptions,
                        R.array.Podcast_1607888158_d1b5dcad2b_track_types
                );

                resourceBuilder.source = Playlist.PlaylistSource.MANUAL;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.itemClassName = "com.mivorio.dev22397.app142262.Podcast_1607888158_d1b5dcad2b_Episode";

                playlist = resourceBuilder.build();

                 setupAdapter();
             }
         } else {
             // With saved state, the flags were already restored above. Only a fresh start
             // computes them again.
             if (savedInstanceState == null) {
                 playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1607888158_d1b5dcad2b_track_types,
                        R.array.Podcast_1607888158_d1b5dcad2b_track_files);

                 needRefreshAction = playlistExpandable;
             }

             // If an expansion is still running, the refresh progress is shown again after
             // recreation.
             if (Podcast_1607888158_d1b5dcad2b_PlaylistManager.isExpanding(this)) {
                 showRefreshAction();
            }
        }

        // The volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        findViewById(R.id.contentAdLayout);

        AdManager.loadAd();

        final Display display =
             ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    //----------------------------------------------------------------------------

   @Override
   protected Dialog onCreateDialog(final int id)
   {
      Dialog dialog;

      switch ( id )
      {
        case DIALOG_TRACK_INFO:
        {
            LayoutInflater factory = LayoutInflater.from(this);

            // The view is kept in a field so onPrepareDialog can fill it and onSaveInstanceState
            // can read its scroll offset.
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);

          dialog = new android.support.v7.app.AlertDialog.Builder(this)
              .setTitle(R.string.track_info_dialog_title)
              .setView(trackInfoView)
              .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int whichButton) {
                      // Closing the dialog by OK or by cancel clears the flag, so later prepares
                      // and saves stop treating it as shown.
                      showingTrackInfo = false;
                  }
               })
              .setOnCancelListener(new DialogInterface.OnCancelListener()
              {
                  @Override
                  public void onCancel(final DialogInterface dialog)
                  {
                      showingTrackInfo = false;
                  }
               })
              .create();
            break;
        }

        case DIALOG_GETTING_TRACK_INFO: {
            // Indeterminate progress shown while the lookup runs. Cancelling it cancels the task
            // and removes the dialog, so a later request builds it afresh.
            ProgressDialog progressDialog = new ProgressDialog(this);

             dialog = progressDialog;
             progressDialog.setMessage(getString(R.string.getting_track_info));
             progressDialog.setIndeterminate(true);

             progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                 @Override
                 public void onCancel(DialogInterface dialog) {
                     if (trackInfoTask != null) {
                         trackInfoTask.cancel(true);
                         trackInfoTask = null;
                         trackInfoItem = null;
                         removeDialog(DIALOG_GETTING_TRACK_INFO);
               }
            }
            });

            break;
         }

         default: {
           dialog = super.onCreateDialog(id);
           break;
         }
      }

      return dialog;
   }

    //----------------------------------------------------------------------------

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      MenuInflater inflater = getMenuInflater();

      inflater.inflate(R.menu.podcast_list_options_menu,
            menu);

      MenuItem menuItem;

      // Share is always placed on the toolbar when enabled, and is removed entirely when disabled.
      if ( shareActionEnabled ) {
         menuItem = menu.findItem(R.id.share);

        if (menuItem != null) {
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        if (menuItem != null) {
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItem.setIcon(R.drawable.ic_share_black_24dp);
         }
      } else {
         menu.removeItem(R.id.share);
            }

      // The refresh item is kept only when needRefreshAction is true. Its reference is captured so
      // show and hide can expand or collapse it, and deferred progress starts now.
      if (needRefreshAction) {
          refreshMenuItem = menu.findItem(R.id.refresh);

           if (startProgressWhenReady) {
            showRefreshAction();
         }
      } else {
            refreshMenuItem = null;

          menu.removeItem(R.id.refresh);
      }

        return super.onCreateOptionsMenu(inflater, menu, true);

   }

   // ///////////////////////////////////////////////////////////////

   @Override
   public void onDelayedAdLoad() {
      super.onDelayedAdLoad();

      findViewById(R.id.contentAdLayout);

      AdManager.loadAd();
   }

   // ///////////////////////////////////////////////////////////////

   @Override
   public void onDestroy() {
       // Cancels any running lookup and drops references. Unbinding was already handled in onStop.
       if ( trackInfoTask != null ) {
           trackInfoTask.cancel(true);
           trackInfoTask = null;
        }

        trackInfoItem = null;

        audioService = null;

        super.onDestroy();
   }

   // ///////////////////////////////////////////////////////////////

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      boolean rc;

      switch (item.getItemId())
        {
             case R.id.preferences:
                {
                    Intent intent;

                    intent = new Intent(this, PodcastPreferences.class);
                    startActivity(intent);
                    rc = true;
                    break;
                }

                case R.id.goto_current_track:
                    // Opens the current track only when the service holds this playlist and a
                    // track is selected. Otherwise a toast says there is none, and the item still
                    // counts as handled.
                    if (playlist != null && audioService != null) {
                        final Playlist servicePlaylist = audioService.getPlaylist();
                        final boolean sameList = playlist.isSamePlaylist(servicePlaylist);
                        final int playIndex = playlist.getCurrentIndex();

                        if (sameList && playIndex != -1) {
                            Intent intent;

                            intent = new Intent(this, Podcast_1607888158_d1b5dcad2b_Episode.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("TRACK_INDEX", playIndex);

                            Podcast_1607888158_d1b5dcad2b_PlaylistManager.setLoadedPlaylist(playlist);

                            startActivity(intent);

                            rc = true;

                            break;
                        }
                    }

                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                  rc = true;
                  break;

                case R.id.repeat_mode_off:
                    // The menu choices pass null text, so changing the mode here shows no toast.
                    if (playlist != null) {
                        setRepeatMode(Playlist.RepeatMode.OFF, null);
                        rc = true;
                    } else {
                        rc = false;
                    }
               break;

            case R.id.repeat_mode_all:
                    if (playlist != null) {
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                        rc = true;
                    } else {
                        rc = false;
                    }
               break;

            case R.id.repeat_mode_single:
                    if (playlist != null) {
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                        rc = true;
                    } else {
                        rc = false;
                    }
                    break;

                case R.id.shuffle_mode_off:
                {
                    Playlist.ShuffleMode newMode = Playlist.ShuffleMode.SEQUENTIAL;
                    if (playlist != null) {
                        setShuffleMode(newMode, null);
                        rc = true;
                    } else {
                        rc = false;
                    }
                    break;
                }

                case R.id.shuffle_mode_on:
                {
                    Playlist.ShuffleMode newMode = Playlist.ShuffleMode.SHUFFLE;
                    if (playlist != null) {
                        setShuffleMode(newMode, null);
                        rc = true;
                    } else {
                        rc = false;
                    }
                    break;
                }

                case R.id.refresh:
                {
                    // The scroll position is saved first, so the rebuilt list can return to the
                    // same row after expansion.
                    savePlaylistState();

                    expandPlaylist();
                    getEventName();
                    getActivityTitleForAnalytics();
                    rc = true;
                    break;
                }

                case R.id.stop:
                    if (audioService != null) {
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                rc = true;
                break;

            case R.id.share:
            {
                String sharedText = "";

                // With a track loaded in the service, the text is its now-playing name (unless it
                // is the no-track placeholder) followed by the current URI. Otherwise the
                // playlist's current item is described, and the app title is the last fallback.
                if (audioService != null && audioService.hasTrack()) {
                    final String name = audioService.getNowPlayingText();

                    if (name != null && name.length() > 0 && !name.equals(
                                    getString(R.string.no_track))) {
                        sharedText = getString(R.string.listening_to, name);
                    }

                    final AudioItem currentItem = audioService.getCurrentItem();

                    if (currentItem != null) {
                        if (sharedText.length() > 0) {
                            sharedText = sharedText + " ";
                        }

                        sharedText = sharedText + currentItem.uri;
                    }
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    sharedText = describeItem(playlist.getCurrentItem());
                }

                if (sharedText.length() == 0) {
                    final String appName =
                            AppHelper.getActivityTitle(Podcast_1607888158_d1b5dcad2b.this, activityIndex);

                    sharedText = getString(R.string.listening_to, appName);
                }

                final Intent intent = new Intent(Intent.ACTION_SEND);

                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, sharedText);

                startActivity(intent);
                rc = true;
                break;
            }

            default: {
                    rc = false;
                    break;
                }
            }

        // Unhandled items go to the superclass.
        return rc || super.onOptionsItemSelected(item);
   }

    //----------------------------------------------------------------------------

   @Override
   public void onPause()
   {
      super.onPause();
      // Saving here stores the row and state each time the screen leaves the foreground, even
      // without a stop.
      savePlaylistState();
      // Reset on every pause. onRetainCustomNonConfigurationInstance sets it again when the
      // activity is being recreated for a configuration change.
      retainingConfig = false;
   }

    //----------------------------------------------------------------------------

    // Dialogs:
    //     2 = Track Info Dialog
    //     3 = Getting Track Info dialog
    //
    // This function may be called more than once.

   @Override
   protected void onPrepareDialog(final int id, final Dialog dialog)
   {
      super.onPrepareDialog(id, dialog);

      switch ( id )
      {
         case DIALOG_TRACK_INFO:
         {
            // Nothing is filled while the dialog is not meant to be shown or before its view
            // exists.
            if ((!showingTrackInfo) || trackInfoView == null) {
               return;
            }

            TextView textView;

            textView = (TextView)trackInfoView.findViewById(R.id.title_text);

            if (textView != null) {
               final String title = trackInfoTitle;

               // An empty title shows a placeholder instead of a blank line.
               textView.setText((title != null && title.length() > 0) ? title : getString(R.string.track_has_no_title));
            }

            View heading;
            View line;

            heading = trackInfoView.findViewById(R.id.artist_heading);
            line = trackInfoView.findViewById(R.id.artist_line);
            textView = (TextView)trackInfoView.findViewById(R.id.artist_text);

            // Each optional section shows its heading, divider and text together, or hides all
            // three, depending on whether its string is non-empty.
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
               if (heading != null) {
                  heading.setVisibility(View.VISIBLE);
            }

               if (line != null) {
                  line.setVisibility(View.VISIBLE);
            }

               if (textView != null) {
                  textView.setText(trackInfoArtist);
                  textView.setVisibility(View.VISIBLE);
            }
         } else {
               if (heading != null) {
                  heading.setVisibility(View.GONE);
               }

               if (line != null) {
                  line.setVisibility(View.GONE);
               }

               if (textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }

            heading = trackInfoView.findViewById(R.id.album_heading);
            line = trackInfoView.findViewById(R.id.album_line);
            textView = (TextView)trackInfoView.findViewById(R.id.album_text);

            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
               if (heading != null) {
                  heading.setVisibility(View.VISIBLE);
            }

               if (line != null) {
                  line.setVisibility(View.VISIBLE);
            }

               if (textView != null) {
                  textView.setText(trackInfoAlbum);
                  textView.setVisibility(View.VISIBLE);
            }
         } else {
               if (heading != null) {
                  heading.setVisibility(View.GONE);
               }

               if (line != null) {
                  line.setVisibility(View.GONE);
               }

               if (textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }

            heading = trackInfoView.findViewById(R.id.year_heading);
            line = trackInfoView.findViewById(R.id.year_line);
            textView = (TextView)trackInfoView.findViewById(R.id.year_text);

            if (trackInfoYear != null && trackInfoYear.length() > 0) {
               if (heading != null) {
                  heading.setVisibility(View.VISIBLE);
            }

               if (line != null) {
                  line.setVisibility(View.VISIBLE);
            }

               if (textView != null) {
                  textView.setText(trackInfoYear);
                  textView.setVisibility(View.VISIBLE);
            }
         } else {
               if (heading != null) {
                  heading.setVisibility(View.GONE);
               }

               if (line != null) {
                  line.setVisibility(View.GONE);
               }

               if (textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }

            heading = trackInfoView.findViewById(R.id.shoutcast_heading);
            line = trackInfoView.findViewById(R.id.shoutcast_line);
            textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
               if (heading != null) {
                  heading.setVisibility(View.VISIBLE);
            }

               if (line != null) {
                  line.setVisibility(View.VISIBLE);
            }

               if (textView != null) {
                  textView.setText(trackInfoShoutcast);
                  textView.setVisibility(View.VISIBLE);
            }
         } else {
               if (heading != null) {
                  heading.setVisibility(View.GONE);
               }

               if (line != null) {
                  line.setVisibility(View.GONE);
               }

               if (textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }

            heading = trackInfoView.findViewById(R.id.description_heading);
            line = trackInfoView.findViewById(R.id.description_line);
            textView = (TextView)trackInfoView.findViewById(R.id.description_text);

            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
               if (heading != null) {
                  heading.setVisibility(View.VISIBLE);
            }

               if (line != null) {
                  line.setVisibility(View.VISIBLE);
            }

               if (textView != null) {
                  textView.setText(trackInfoDescription);
                  textView.setVisibility(View.VISIBLE);

                  // The scroll is posted so it runs after the new text has been laid out, which
                  // lets the restored offset land correctly.
                  final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                  if (scrollView != null) {
                     scrollView.post(new Runnable() {
                        @Override
                        public final void run() {
                           scrollView.scrollTo(0, trackInfoScrollY);
                        }
                     });
                  }
               }
            } else {
               if (heading != null) {
                  heading.setVisibility(View.GONE);
               }

               if (line != null) {
                  line.setVisibility(View.GONE);
               }

               if (textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }

            break;
         }

            case DIALOG_GETTING_TRACK_INFO: {
           // Preparing the progress dialog starts the lookup. With no stored item, a failure toast
           // is posted instead.
           if (trackInfoItem != null) {
                    final AudioItem infoItem = trackInfoItem;

              // Live streams get stream metadata unless their URI matches lastBadHtml, in which
              // case an empty result is shown at once.
              if (infoItem.trackType.isLiveStream()) {
                       if (isNewBadHtml(infoItem.uri)) {
                        trackInfoItem = infoItem;

                MetadataTask task = new MetadataTask(new Podcast_1607888158_d1b5dcad2b_StreamInfoListener(this, infoItem));

                  trackInfoTask = task;
                  task.execute(new String[]{infoItem.uri});
               } else {
                  showTrackInfo(infoItem, StreamInfo.empty());
               }
               } else {
                  trackInfoItem = infoItem;

                  final TrackInfoCallback callback = new Podcast_1607888158_d1b5dcad2b_TrackInfoCallback(this, infoItem);

                  // Assets are opened from the app's assets, with the playlist folder prefixed
                  // when set. Worked example: folder "ep" and URI "a.mp3" open "ep/a.mp3".
                  if (infoItem.isAsset()) {
                  AssetInfoTask task = new AssetInfoTask(callback);

                     trackInfoTask = task;

                     try {
                        final String fileName;
                        final String folder = playlist.folder;

                        if (folder != null && !"".equals(folder)) {
                           fileName = folder + "/" + infoItem.uri;
                        } else {
                           fileName = infoItem.uri;
                        }

                        final AssetFileDescriptor afd =
                              getAssets().openFd(fileName);

                  task.execute(new AssetFileDescriptor[]{afd});
               } catch (final IOException e) {
                        e.printStackTrace();
                  trackInfoTask = null;
                        trackInfoItem = null;

                        if (handler != null) {
                           handler.post(new Podcast_1607888158_d1b5dcad2b_ShowItemInfoRunnable(this, infoItem));
               }
               }
               } else {
                     // Any other item is looked up by its URI.
                     UrlInfoTask task = new UrlInfoTask(callback);

                  trackInfoTask = task;
                  task.execute(new String[]{infoItem.uri});
               }
            }
               } else {
                 if (handler != null) {
                    handler.post(new Podcast_1607888158_d1b5dcad2b_TrackInfoFailedToast(this));
              }
               }

            break;
         }
      }
   }

    //----------------------------------------------------------------------------

   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
    {
      MenuItem menuItem;
      boolean enabled;

      menuItem = menu.findItem(R.id.goto_current_track);

      if (menuItem != null) {
         enabled = false;

            // Visible under the same condition onOptionsItemSelected checks: the service holds
            // this playlist and a track is selected.
            if (playlist != null && audioService != null) {
               final Playlist servicePlaylist = audioService.getPlaylist();
                final boolean sameList = playlist.isSamePlaylist(servicePlaylist);
               final int playIndex = playlist.getCurrentIndex();

                if (sameList  && playIndex != -1) {
               enabled = true;
               }
            }

            menuItem.setVisible(enabled);
      }

      return super.onPrepareOptionsMenu(menu);
   }

    //----------------------------------------------------------------------------

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The request code is the ringtone option, and the row comes from pendingRequestItem. A
        // denial does nothing.
        switch (requestCode) {
            case RINGTONE_OPTION_RINGTONE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingRequestItem, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }

            case RINGTONE_OPTION_NOTIFICATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingRequestItem, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }

            case RINGTONE_OPTION_ALARM: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingRequestItem, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        // The parked request is cleared after any result, granted or not.
        pendingRequestType = -1;
        pendingRequestItem = -1;
    }

   // ///////////////////////////////////////////////////////////////

   @Override
   protected void onRestart() {
       super.onRestart();

      // Only expandable playlists are refreshed. An EXPANDED status triggers a new expansion and
      // SAVED reloads the file with a one-day maximum age. Any other status leaves things as they
      // are.
      if (playlistExpandable) {
            AdManager.onActivityRestart();

         final PlaylistStatus status =
               Podcast_1607888158_d1b5dcad2b_PlaylistManager.readStatus(this);

         if ( status == PlaylistStatus.EXPANDED )
         {
            expandPlaylist();
         }
         else if ( status == PlaylistStatus.SAVED )
         {
            loadPlaylist(86400000L);
         }
      }
   }

    //----------------------------------------------------------------------------

   @Override
   protected void onRestoreInstanceState(Bundle state)
   {
      super.onRestoreInstanceState(state);
   }

    //----------------------------------------------------------------------------

   @Override
   public void onResume()
   {
      super.onResume();
   }

   // ///////////////////////////////////////////////////////////////

   @Override
   public Object onRetainCustomNonConfigurationInstance()
    {
      // Marks that the activity is being recreated for a configuration change, not finished.
      retainingConfig = true;
      return (super.onRetainCustomNonConfigurationInstance());
    }

    //----------------------------------------------------------------------------

    @Override
   public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

      // Saved only while a lookup is pending, so onCreate can tell that state apart from a
      // finished result.
      if ( trackInfoItem != null ) {
         outState.putParcelable("GettingTrackInfo", trackInfoItem);
      }

      outState.putString("LastBad7Html", lastBadHtml);

      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      // The scroll offset is read from the live view only while the dialog is showing. Otherwise
      // the last stored value is kept in memory.
      if (showingTrackInfo && trackInfoView != null) {
         View scrollView = trackInfoView.findViewById(R.id.scrollview);

         if (scrollView != null) {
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
   public void onStart() {
      super.onStart();

        // The player type preference is read on every start, so changes made in PodcastPreferences
        // take effect on return.
        playerType = PodcastPreferences.getPlayerType(this);

        Intent intent;

        // Binds the playback service with a START intent unless it is bound or a bind is already
        // pending. BIND_AUTO_CREATE creates the service if needed.
        if (!audioBound && !audioBinding) {
            audioBinding = true;

            intent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);

            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
       }

        // The cache service is started as well as bound, so it keeps running after onStop unbinds.
        // If it is already bound, only the cache files are selected again.
        if (!audioCacheBound && !audioCacheStarted) {
            audioCacheStarted = true;

            intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, getApplicationContext(),
                    AudioCacheService.class);

           startService(intent);
           bindService(intent, audioCacheConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
       } else if (audioCacheBound && audioCacheService !=null) {
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.preload("Podcast_1607888158_d1b5dcad2b_cache.dat");
        }

        // Each receiver is registered once per start, on the local broadcast manager, and only for
        // the actions its onReceive handles.
        if (audioCacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver();

            if (audioCacheReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheReceiver, intentFilter);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();

            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev22397.app142262.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();

            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app142262.Podcast_1607888158_d1b5dcad2b.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888158_d1b5dcad2b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888158_d1b5dcad2b.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888158_d1b5dcad2b.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev22397.app142262.Podcast_1607888158_d1b5dcad2b.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();

            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }

   }

    //----------------------------------------------------------------------------

   @Override
    public void onStop() {
       super.onStop();

      // An expandable playlist is saved on stop unless the manager is already saving or expanding.
      if ( playlistExpandable && !Podcast_1607888158_d1b5dcad2b_PlaylistManager.isSavingOrExpanding(this) )
      {
          savePlaylist();
      }

        // Cancels the sync so its completion cannot redraw a stopped screen.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinding also covers a bind that has not connected yet, so the connection is released
        // either way.
        if (audioBound || audioBinding) {
            unbindService(audioServiceConnection);
            audioBound = false;
            audioBinding = false;
        }

        //
        // Detach the cache from the adapter before the cache service is unbound.
        //

        final EpisodeAdapter adapter =
                (EpisodeAdapter) recyclerView.getAdapter();

        if (adapter != null)
        {
            adapter.setCacheSnapshot(null);
        }

        // The save is requested before the field is cleared, so the bound service is passed along.
        AudioCacheService.requestSave(Podcast_1607888158_d1b5dcad2b.this, audioCacheService);

        // Clears all cache flags and the reference, so onStart starts and binds the service
        // afresh.
        if (audioCacheBound || audioCacheStarted) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheStarted = false;
            audioCacheService = null;
        }

        if (audioCacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

      // View references are dropped so the next start looks them up again.
      titleView = null;
        seekBar = null;

        // Stops any progress animation. onCreate or the next expansion shows it again if still
        // needed.
        hideRefreshAction();
    }

    //----------------------------------------------------------------------------

   @Override
   protected void onToolbarSwatchReady(int backgroundColor, int statusBarColor)
   {
      // -1 is ignored, so the previous toolbar colour is kept.
      if (backgroundColor != -1) {
         toolbarColor = backgroundColor;
      }
   }

   // ///////////////////////////////////////////////////////////////

   @Override
   protected void onUserLeaveHint()
   {
   }

   // ///////////////////////////////////////////////////////////////

    @Override
    protected void setContentView() {
       // Layout used by this screen.
       setContentView(R.layout.audio_main);
    }

   // ////////////////////////////////////////////////////////////
    // SetRingtoneReceiver
   // ////////////////////////////////////////////////////////////

   public class SetRingtoneReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         final String action = intent.getAction();

            if (!"com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET".equals(action)) {
               "com.mivorio.dev22397.app142262.SetRingtoneService.ERROR".equals(action);
            }
      }
   }

   // ////////////////////////////////////////////////////////////
    // PlaylistManagerReceiver
   // ////////////////////////////////////////////////////////////

   public class PlaylistManagerReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         final String action = intent.getAction();

            if ("com.mivorio.dev22397.app142262.Podcast_1607888158_d1b5dcad2b.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced, so this compares the service
                // with the previous list. A service with no playlist counts as the same.
                boolean samePlaylist = false;

                if (audioService != null) {
                    final Playlist servicePlaylist = audioService.getPlaylist();

                    samePlaylist = (servicePlaylist == null || servicePlaylist.isSamePlaylist(playlist));
                }

              // The current repeat and shuffle modes carry over to the loaded list.
              final Playlist.RepeatMode repeatMode = (playlist != null && playlist.repeatMode != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
              final Playlist.ShuffleMode shuffleMode = getShuffleMode();

              // The manager hands over the loaded list through its static slot.
              Playlist loadedPlaylist = Podcast_1607888158_d1b5dcad2b_PlaylistManager.getLoadedPlaylist();

              if ( loadedPlaylist != null )
              {
                  playlist = loadedPlaylist;
                  playlist.repeatMode = repeatMode;
                  playlist.shuffleMode = shuffleMode;

              // This handles audio service playlist does not match loaded playlist.

              setLoadedPlaylistIfNeeded(playlist);

                    setupAdapter();
                    // Saving right after loading refreshes the file's timestamp and contents.
                    savePlaylist();

                    if (samePlaylist) {
                        // If the service held the old version of this playlist, or none, it
                        // switches to the new object.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                   supportInvalidateOptionsMenu();
               }
         } else if ("com.mivorio.dev22397.app142262.Podcast_1607888158_d1b5dcad2b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
              // When no saved file could be loaded, the playlist is rebuilt from the resource
              // arrays.
              expandPlaylist();
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607888158_d1b5dcad2b.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean samePlaylist = false;

                if (audioService != null) {
                    final Playlist servicePlaylist = audioService.getPlaylist();

                    samePlaylist = (servicePlaylist == null || servicePlaylist.isSamePlaylist(playlist));
                }

                final Playlist.RepeatMode repeatMode = (playlist != null && playlist.repeatMode != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
              final Playlist.ShuffleMode shuffleMode = getShuffleMode();

               Playlist loadedPlaylist = Podcast_1607888158_d1b5dcad2b_PlaylistManager.getLoadedPlaylist();

              if ( loadedPlaylist != null )
              {
                  playlist = loadedPlaylist;
                  playlist.repeatMode = repeatMode;
                  playlist.shuffleMode = shuffleMode;

              // This handles the audio service playlist does not match saved playlist.

                    setLoadedPlaylistIfNeeded(playlist);

                    setupAdapter();

                    if (samePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                   supportInvalidateOptionsMenu();
               }

               // Progress is hidden once expansion finishes, even if the manager returned no list.
               hideRefreshAction();
         } else if ("com.mivorio.dev22397.app142262.Podcast_1607888158_d1b5dcad2b.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev22397.app142262.Podcast_1607888158_d1b5dcad2b.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status arrives as an enum name. valueOf throws for a name that is not a
                // PlaylistStatus constant.
                final String errorStatus = intent.getStringExtra("com.mivorio.dev22397.app142262.PlaylistManager.extra.STATUS");

               if ( errorStatus != null )
               {
               final PlaylistStatus status =
                        PlaylistStatus.valueOf(errorStatus);

               switch ( status )
               {
                  // Only an expanding error stops the refresh progress. Other errors leave the
                  // screen as it is.
                  case ERROR_EXPANDING:
                     hideRefreshAction();
                           break;
                     default:
                        break;
         }
         }
      }
   }
   }

    //----------------------------------------------------------------------------

   // ////////////////////////////////////////////////////////////
    // AudioCacheServiceReceiver
   // ////////////////////////////////////////////////////////////

   public class AudioCacheServiceReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         final String action = intent.getAction();

            // Any cache status change redraws every row so download markers stay current.
            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
               RecyclerView.Adapter<?> adapter =
                  recyclerView.getAdapter();

            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
               } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                final String fromUri =
                    intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");

                if (fromUri != null && (fromUri.length() > 0) && playlist != null) {
                    playlist.indexOfUri(fromUri);
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri =
                        intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");

                // The toast appears only when the deleted URI belongs to this playlist.
                if (fromUri != null && (fromUri.length() > 0)) {
                    if (playlist != null && playlist.indexOfUri(fromUri) != -1) {
                        Toast.makeText(Podcast_1607888158_d1b5dcad2b.this,
                                R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");

              // Only the two cache files this screen selects trigger a resync and redraw.
              if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1607888158_d1b5dcad2b_cache.dat"))) {
                 cacheSyncTask = new SyncCacheTask();

                    if (cacheSyncTask != null) {
                        cacheSyncTask.execute();
                }

              final RecyclerView.Adapter<?> adapter =
                    recyclerView.getAdapter();

              if (adapter != null)
              {
                    adapter.notifyDataSetChanged();
                }
            }
          } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
                String errorDesc = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");

            // Errors without a message are dropped silently.
            if (errorDesc != null && (errorDesc.length() > 0)) {
               Toast.makeText(Podcast_1607888158_d1b5dcad2b.this, errorDesc, Toast.LENGTH_LONG).show();
         }
      }
   }
   }

    //----------------------------------------------------------------------------

    // ////////////////////////////////////////////////////////////
    // AudioServiceReceiver
    // ////////////////////////////////////////////////////////////

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Broadcasts about another playlist are ignored, so this list never shows someone
            // else's state.
            if (!isPlayingThisPlaylist()) {
                return;
            }

            // A state change redraws every row. The state and player type extras are read but not
            // used further.
            if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                final int playerType = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);

                final RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
                // The position is mirrored on the bar and the label in the same way as in
                // seekRunnable.
                if (seekBar != null) {
                   final int position =
                          intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(position);
                    if (currentTimeView == null) {
                        currentTimeView = (TextView) findViewById(R.id.time_current);
                    }

                    if (currentTimeView != null) {
                        currentTimeView.setText(TimeFormatter.format(position));
                }
            }
            } else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
                final String message = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");

                // A service error replaces the status line with its message.
                if (message != null) {
                    setStatusText(message);
                }
            }
        }
    }

    //----------------------------------------------------------------------------

    final class SyncCacheTask extends AsyncTask {

        // The cache service and playlist are captured when the task is created, so the worker
        // thread keeps its own references after the activity clears or replaces the fields.
        private final AudioCacheService audioCacheService = Podcast_1607888158_d1b5dcad2b.this.audioCacheService;
        private final Playlist playlist = Podcast_1607888158_d1b5dcad2b.this.playlist;

        public SyncCacheTask() {
        }

        /**
         * Runs on a worker thread. It checks each playlist item against the cache and corrects
         * pins and states, returning true if anything changed. audioService is read live here,
         * unlike the two captured fields.
         */
        @Override
        protected final Object doInBackground(Object[] args) {
            boolean refreshList = false;

            if (playlist != null && audioCacheService != null) {
                // Both flags depend on the same storage check, so file checks and automatic
                // downloads are skipped together when storage is unavailable.
                final boolean cacheOnSdCard = StorageUtils.isExternalStorageAvailable();
                final boolean autoDownload = StorageUtils.isExternalStorageAvailable();

                if (audioService != null) {
                    final Playlist servicePlaylist = audioService.getPlaylist();
                    final boolean playingThisList = playlist.isSamePlaylist(servicePlaylist);
                    // When the service plays another list, the empty item is used, so isSameAs
                    // matches no row as current.
                    final AudioItem currentItem = (playingThisList) ? audioService.getCurrentItem() : AudioItem.empty();
                    final int size = playlist.size();

                    for (int i = 0; i < size; i++) {
                        // Cancellation is checked once per item, so onStop's cancel stops the loop
                        // at the next row.
                        if (isCancelled()) {
                            break;
                        }

                        AudioItem item = playlist.getItem(i);

                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrentItem = item.isSameAs(currentItem);

                            if (audioCacheService.containsItem(uri)) {
                                CacheItem cacheItem = audioCacheService.getCacheItem(uri);

                                // A pinned entry whose file is missing, or whose existence cannot
                                // be checked, is unpinned.
                                if (cacheItem.pinned) {
                                    boolean cacheFileExists = false;

                                    if (cacheOnSdCard) {
                        final String cacheFileName = cacheItem.fileName;

                                        cacheFileExists = (audioCacheService != null && cacheFileName != null && cacheFileName.length() > 0 &&
                                                new File(audioCacheService.getFilePath(cacheFileName)).exists());
                            }

                                    if (!cacheFileExists) {
                                        audioCacheService.setPinned(uri, false);

                                        refreshList = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean cacheFileExists = false;

                                    if (cacheOnSdCard) {
                        final String cacheFileName = cacheItem.fileName;

                                        cacheFileExists = (audioCacheService != null && cacheFileName != null && cacheFileName.length() > 0 &&
                                                new File(audioCacheService.getFilePath(cacheFileName)).exists());
            } 

                                    if (cacheFileExists) {
                                        audioCacheService.setPinned(uri, true);
                                    } else {
                                        audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }

                                    refreshList = true;
                                }

                    // The state checked here is the one on the entry fetched above, before the
                    // corrections just made.
                    CacheItem.CacheState state = cacheItem.state;

                                // Queued remote, non-live items are queued again when storage is
                                // available.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isRemote() && !item.trackType.isLiveStream()) {
                                        audioCacheService.queueDownload(item.uri, false);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!playingThisList || !isCurrentItem)) {
                                    audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);

                                    refreshList = true;
                                }
                            }

                            // The current row's cache state follows the service: STREAMING or
                            // PLAYING while it plays, PAUSED while it is paused.
                            if (playingThisList) {
                                if (isCurrentItem) {
                                    if (audioService.isPlaying()) {
                                        if (audioService.isStreaming()) {
                                            audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                        } else {
                                            audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                }                           

                                        refreshList = true;
                                    } else if (audioService.isPaused()) {
                                        audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);

                                        refreshList = true;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Without a playback service, only the pin and file checks run. Play states
                    // are left untouched.
                    final int size = playlist.size();

                    for (int i = 0; i < size; i++) {
                        if (isCancelled()) {
                            break;
                        }

                        AudioItem item = playlist.getItem(i);

                        if (item != null) {
                            String uri = item.uri;

                if (audioCacheService.containsItem(uri)) {
                    CacheItem cacheItem = audioCacheService.getCacheItem(uri);

                    if (cacheItem.pinned) {
                        boolean cacheFileExists = false;

                        if (cacheOnSdCard) {
                           final String cacheFileName = cacheItem.fileName;

                           cacheFileExists = (audioCacheService != null && cacheFileName != null && cacheFileName.length() > 0 &&
                                 new File(audioCacheService.getFilePath(cacheFileName)).exists());
                        }

                        if (!cacheFileExists) {
                           audioCacheService.setPinned(uri, false);

                           refreshList = true;
                        }
                    } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                        boolean cacheFileExists = false;

                        if (cacheOnSdCard) {
                           final String cacheFileName = cacheItem.fileName;

                           cacheFileExists = (audioCacheService != null && cacheFileName != null && cacheFileName.length() > 0 &&
                                 new File(audioCacheService.getFilePath(cacheFileName)).exists());
                        }

                        if (cacheFileExists) {
                           audioCacheService.setPinned(uri, true);
                        } else {
                           audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                        }

                        refreshList = true;
                                }
                            }
                        }
                    }
                }
            }

            // Returned as a Boolean so onPostExecute knows whether the rows need redrawing.
            return refreshList;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Runs on the main thread. The list is redrawn only if the task was not cancelled and
            // something changed.
            boolean refreshList = ((Boolean)result).booleanValue();

            if (!isCancelled() && refreshList && recyclerView != null) {
               final RecyclerView.Adapter<?> adapter =
                  recyclerView.getAdapter();

            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         }
      }
   }
}
