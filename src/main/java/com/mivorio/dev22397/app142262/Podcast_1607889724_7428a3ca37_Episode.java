/*
 * Shows one episode from the current podcast playlist and lets the user play, pause, seek, stream,
 * download, cancel or delete it. In onStart the screen binds to a playback service and a cache
 * service, and onStop unbinds from both. Until each connection callback fires, the matching field
 * is null, so most actions fall back to sending intents through startService. Three local
 * broadcast receivers, registered in onStart, feed state, position, track and download changes
 * into the same view helpers that loadTrack and syncPlayerState use. The shared state is the
 * playlist, trackIndex and the two service references, and handlers check these for null before
 * using them.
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

/**
 * A detail screen with a toolbar. It answers the base activity's hooks (toolbar, parent classes,
 * layout, analytics names) and keeps the rest of its playback and cache state in the fields below.
 */
public class Podcast_1607889724_7428a3ca37_Episode extends MivorioActivity
{
    /**
     * The value -1 means not resolved yet. onCreate resolves it once through AppHelper, and
     * loadTrack reads it when building its category text.
     */
    int sourceId = -1;
    /**
     * Starting tint for the play and pause icons and the texts. applyTintColor replaces it once a
     * theme color or a toolbar text color is known.
     */
    private int tintColor = 0xDFFFFFFF;
    /**
     * Static, so it is shared by every instance. When false, the download entries of the context
     * menu are hidden, and so are all three download-related options in onPrepareOptionsMenu.
     */
    private static boolean downloadEnabled = true;
    /**
     * Null until onStart takes it from the playlist manager or the audio connection adopts the
     * service's playlist. onNewIntent replaces it only when the manager returns a non-null
     * playlist.
     */
    private Playlist playlist;
    /**
     * Index of the shown item, where -1 means none. Only loadTrack changes it, and only for an
     * index whose item exists. It is saved under "Track" and restored in onCreate.
     */
    private int trackIndex = -1;
    /**
     * Reloaded from the podcast preferences on every onStart. For downloadable items that are not
     * cached yet, startPlayback streams when this is STREAM and otherwise queues a download.
     */
    private PlayerType playbackMode = PlayerType.STREAM;
    private LocalBroadcastManager broadcastManager;
    private boolean audioConnected;             // Set when the audio playback service is fully initialized
    /**
     * Keeps onStart and startAudioIntent from issuing a second bind while one is pending. onStop
     * unbinds whenever either this or audioConnected is set.
     */
    private boolean audioBindRequested;         // Set to true while we are waiting for binding to audio playback service to complete
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver downloadReceiver;
    private boolean cacheConnected;             // Set when the audio cache service is fully initialized
    /**
     * Same role as audioBindRequested, for the cache service connection.
     */
    private boolean cacheBindRequested;         // Set to true while we are waiting for binding to audio cache service to complete
    private AudioCacheService cacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * These four items are cached from onCreateOptionsMenu and stay null until the menu exists.
     * The update methods skip any that are null.
     */
    private MenuItem gotoCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    private ProgressBar downloadProgress;
    private SeekBar seekBar;
    private int toolbarColor;
    /**
     * Flipped on every blink tick so that the current-time text alternates between visible and
     * invisible while playback is paused.
     */
    private boolean blinkVisible;
    private boolean showShareAction = true;     // Set to false to hide the share action
    /**
     * Runs the delayed status refresh that follows a cache deletion on the main thread.
     */
    private final Handler handler = new Handler();
    /**
     * Static helper shared across instances. isParentReachable asks it whether the "material"
     * parent can be reached from this activity.
     */
    private static MivorioActivity.ActivityHelper parentReachability = new MivorioActivity.ActivityHelper();

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }
    
    @Override
    public String[] getParentClassNamesArray()
    {
        // The class names of the possible parent screens come from a string-array resource, not
        // from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable()
    {
        return parentReachability.isReachable(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The base class runs first. The view lookups below need the layout, which this class
        // supplies through its setContentView override.
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1607889724_7428a3ca37_activity_title);

        // The music_controls stub is filled with the episode_controls layout before the play,
        // pause and buttons lookups below, so those lookups can find views that the layout
        // defines. If inflation yields nothing, the stub is hidden.
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.episode_controls);
            controlsStub.setInflatedId(View.NO_ID);
            View controlsView = controlsStub.inflate();
            if (controlsView == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }

        // Each lookup is guarded by a null check, the same lazy pattern updateControlButtons uses.
        // Registering the play button, the pause button and the buttons container lets a long
        // press on any of them open onCreateContextMenu.
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null)
            registerForContextMenu(buttonsView);

        // Resolve the source ID of this screen
        if (sourceId == -1)
            sourceId = AppHelper.getActivityIndex(this, "com.mivorio.dev22397.app142262.Podcast_1607889724_7428a3ca37");

        // onSaveInstanceState always writes "Track", so after recreation this is the index the
        // user last had. loadTrack then runs only if a playlist is already present.
        if (savedInstanceState != null) {
            // Restore last selected track from instance state
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                // Restore track
                loadTrack(trackIndex);
            }
        }

        if (playlist != null && trackIndex == -1) {
            // Fall back to obtaining the correct track index from the intent
            Intent intent = getIntent();
            if (intent != null) {
                // Get index of the selected track
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                // Get reference to currently active playlist
                playlist = Podcast_1607889724_7428a3ca37_PlaylistManager.getCurrentPlaylist();
                loadTrack(index);
            }
        }

        findViewById(R.id.contentAdLayout);

        AdManager.loadAd();

        // While this screen is in front, the hardware volume keys adjust the music stream rather
        // than the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Color.WHITE tells applyTintColor to take the text color from the toolbar theme. A real
        // toolbar swatch later overrides it through onToolbarSwatchReady.
        applyTintColor(Color.WHITE);
    }

    @Override
    protected void onToolbarSwatchReady(int swatch, int textColor)
    {
        // A swatch of -1 means none was found, so both backgrounds stay as they are. The text tint
        // is still applied, using the given text color.
        if (swatch != -1) {
            toolbarColor = swatch;
            LinearLayout audioControls = (LinearLayout)findViewById(R.id.music_controls);
            if (audioControls != null)
                audioControls.setBackgroundColor(toolbarColor);
            LinearLayout headerLayout = (LinearLayout)findViewById(R.id.episode_header);
            if (headerLayout != null)
                headerLayout.setBackgroundColor(toolbarColor);
        }
        applyTintColor(textColor);
    }

    /**
     * Color.WHITE asks for the toolbar theme's color instead. If the theme attribute does not
     * resolve, tintColor keeps its previous value. The chosen color tints both buttons and
     * all five texts, so new controls need to be added here too.
     */
    private void applyTintColor(int textColor)
    {
        if (textColor == Color.WHITE) {
            int themeAttr = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (themeAttr != 0) {
                Context themedContext = ThemeUtils.createThemedContext(this, themeAttr);
                tintColor = ThemeUtils.getTextColor(themedContext);
                textColor = tintColor;
            }
        }
        else {
            tintColor = textColor;
        }

        // Both buttons are looked up as ImageView, which ImageButton extends. SRC_IN keeps each
        // icon's shape and alpha and replaces its pixels with tintColor.
        ImageView imageView = (ImageView)findViewById(R.id.play);
        if (imageView != null)
            imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        imageView = (ImageView)findViewById(R.id.pause);
        if (imageView != null)
            imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);

        TextView textView = (TextView)findViewById(R.id.time_current);
        if (textView != null)
            textView.setTextColor(tintColor);
        textView = (TextView)findViewById(R.id.status_text);
        if (textView != null)
            textView.setTextColor(tintColor);
        textView = (TextView)findViewById(R.id.time_total);
        if (textView != null)
            textView.setTextColor(tintColor);
        textView = (TextView)findViewById(R.id.track_text);
        if (textView != null)
            textView.setTextColor(tintColor);
        textView = (TextView)findViewById(R.id.date_text);
        if (textView != null)
            textView.setTextColor(tintColor);

    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);

        AdManager.loadAd();
    }

    @Override
    protected void setContentView()
    {
        // Gives the base class the episode layout. Every view id used in this class must exist in
        // it or in the controls stub layout.
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    public void onBackPressed()
    {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        // A null intent changes nothing. Otherwise the new intent replaces the stored one, so
        // later onStart calls read its TRACK_INDEX.
        if (intent != null) {
            // Set new intent
            setIntent(intent);

            // Get a new reference to the playlist
            Playlist newPlaylist = Podcast_1607889724_7428a3ca37_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
                playlist = newPlaylist;

            // Get the index of the selected track in the list
            int index = intent.getIntExtra("TRACK_INDEX", -1);
            // An intent without TRACK_INDEX keeps the current track on screen, although the
            // playlist reference may still have been refreshed above.
            if (index != -1) {
                loadTrack(index);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Nothing beyond the header is added until the cache service is bound and a playlist
        // exists. The ids 11 to 19 used here must match the cases in onContextItemSelected.
        if (menu == null)
            return;
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if (cacheService != null && playlist != null) {
           AudioItem audioItem = playlist.getItem(trackIndex);
           // This branch covers downloadable items that are not cached yet. For example, with such
           // an item in cache state NONE and nothing playing, it offers 11 and 12 (canDownload is
           // true), skips 13 (not queued), and offers 14 (canStream is true).
           if (audioItem != null && (audioItem.isDownloadable() && !cacheService.isCached(getCurrentFileUri()))) {
                if (downloadEnabled && canDownload(getCurrentFileUri())) {
                    addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, 12, R.string.audio_context_menu_download);
                }
               if (isQueuedOrDownloading(getCurrentFileUri())) {
                   addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
               }
               if (canStream(getCurrentFileUri())) {
                   addMenuItem(menu, 14, R.string.audio_context_menu_stream);
               }
               // isTrackPlaying is true only with a bound service, so the isPlaying and isPaused
               // calls in these conditions always have a service.
               if (isTrackPlaying() && audioService.isPlaying()) {
                   addMenuItem(menu, 16, R.string.audio_context_menu_pause);
               }
               if (isTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                   addMenuItem(menu, 17, R.string.audio_context_menu_stop);
               }
           }
            else {
                if (audioService == null) {
                    if (!isTrackPlaying() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                }
                else {
                    // Add the audio commands according to player status
                    if (!isTrackPlaying() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                    if (isTrackPlaying() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
            }
            // Rewind is offered only when the seek bar is past zero.
            if (seekBar != null && seekBar.getProgress() > 0) {
                addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
            }
            // Delete depends only on the cache holding the file, whatever branch was taken above.
            if (cacheService.isCached(getCurrentFileUri())) {
                addMenuItem(menu, 19, R.string.audio_context_menu_delete);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        Intent intent;

        switch (item.getItemId()) {
            case 11:    // Download and play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        // A fresh request code for the pending intent. The cache service receives
                        // it together with the autoplay flag, or it travels as the AUTOPLAY_INTENT
                        // extra when the service is not bound.
                        int id = RequestCodes.next();
                        PendingIntent pendingIntent = Podcast_1607889724_7428a3ca37.buildPlayPendingIntent(this, playlist, trackIndex, audioItem.title, id);
                        if (cacheService != null)
                            cacheService.queueDownloadWithOptions(getCurrentFileUri(), false, true, pendingIntent);
                        else {
                            // When the cache service is not bound, the same download request goes
                            // out as an intent action with the URI and autoplay extras, and
                            // startService creates the service if needed.
                            intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFileUri());
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", pendingIntent);
                            startService(intent);
                        }
                        getActivityTitleForAnalytics();
                    }
                }
                break;
            case 12:    // Download only
                if (cacheService != null)
                    cacheService.queueDownload(getCurrentFileUri(), false);
                else {
                    intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFileUri());
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            case 13:    // Cancel download
                // Cancelling needs a bound cache service. Without one the choice does nothing but
                // still counts as handled.
                if (cacheService != null)
                    cacheService.cancelDownload(getCurrentFileUri());
                break;
            case 14:    // Stream
                // Stream forces the STREAM path in startPlayback whatever the saved preference is.
                // Play, below, uses the preference.
                startPlayback(PlayerType.STREAM);
                getActivityTitleForAnalytics();
                break;
            case 15:    // Play
                startPlayback(playbackMode);
                getActivityTitleForAnalytics();
                break;
            case 16:    // Pause
                if (isTrackPlaying())
                    pausePlayback();
                break;
            case 17:    // Stop
                // The stop request is sent whenever the service holds this playlist, even if
                // another track of that playlist is the one playing.
                if (isPlaylistPlaying()) {
                    intent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                break;
            case 18:    // Rewind
                // The shown track loses its saved progress and its bar resets; the service seeks
                // to 0 only when the shown track is the one playing.
                if (isPlaylistPlaying()) {
                    if (isTrackPlaying())
                        audioService.seekTo(0);
                    if (cacheService != null)
                        cacheService.setProgress(getCurrentFileUri(), 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                break;
            case 19:    // Delete
                if (cacheService != null)
                    cacheService.deleteCache(getCurrentFileUri());
                else {
                    intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFileUri());
                    startService(intent);
                }
                break;
            default:
                // Ids this screen did not add go to the base class.
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Adds an item only when the menu has no item with that id yet, so the same id is never listed
     * twice.
     */
    private static void addMenuItem(ContextMenu menu, int id, int title)
    {
        if (menu.findItem(id) == null) {
            menu.add(Menu.NONE, id, Menu.NONE, title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The four items are kept in fields so that updateGotoTrackMenu and updateDownloadMenu can
        // change their visibility later without waiting for a menu rebuild.
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        // When sharing is enabled, the share item is forced into the toolbar as an action with its
        // own icon. Otherwise it is removed from the menu.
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
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Goto is visible only when the service holds this playlist and the playlist's current
        // index is set and differs from the shown track. For example, current 3 with track 5 shown
        // makes it visible, while track 3 shown hides it.
        if (gotoCurrentItem != null) {
            // Enable the Goto Current Track menu item if there is currently a playlist and it's this playlist and a track selected
            if (playlist != null && audioService != null) {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                gotoCurrentItem.setVisible(isSamePlaylist && index != -1 && index != trackIndex);
            }
            else
                gotoCurrentItem.setVisible(false);
        }
        // Download and cancel both need a downloadable item that is not cached. Download also
        // needs canDownload, and cancel needs a queued or running download. Delete needs a cached
        // downloadable item. For example, a QUEUED uncached item hides download and shows cancel.
        if (downloadEnabled && cacheService != null && playlist != null) {
            String uri = getCurrentFileUri();
            AudioItem audioItem = playlist.getItem(trackIndex);
            boolean enable = audioItem != null && audioItem.isDownloadable() && !cacheService.isCached(uri);
            if (downloadItem != null)
                downloadItem.setVisible(enable && canDownload(uri));
            if (cancelDownloadItem != null)
                cancelDownloadItem.setVisible(enable && isQueuedOrDownloading(uri));
            if (deleteItem != null)
                deleteItem.setVisible(audioItem != null && audioItem.isDownloadable() && cacheService.isCached(uri));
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
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                return true;
            case R.id.download:
                // The same download-only request as context menu id 12: autoplay off, and it goes
                // through an intent when the cache service is not bound.
                if (cacheService != null)
                    cacheService.queueDownload(getCurrentFileUri(), false);
                else {
                    intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFileUri());
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case R.id.cancel_download:
                if (cacheService != null)
                    cacheService.cancelDownload(getCurrentFileUri());
                return true;
            case R.id.delete:
                if (cacheService != null)
                    cacheService.deleteCache(getCurrentFileUri());
                else {
                    intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFileUri());
                    startService(intent);
                }
                return true;
            case R.id.rewind:
                // Same steps as the rewind context item. The saved cache progress and the bar are
                // reset only when the service holds this playlist.
                if (isPlaylistPlaying()) {
                    if (isTrackPlaying())
                        audioService.seekTo(0);
                    if (cacheService != null)
                        cacheService.setProgress(getCurrentFileUri(), 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                return true;
            case R.id.stop:
                if (isPlaylistPlaying()) {
                    startService(new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                }
                return true;
            case R.id.share:
                // The window title is shared when there is no playlist. Otherwise the text is
                // built from the track: for example, title "Ep 5" by artist "A" on album "B" gives
                // "Ep 5 (A, B, date) uri". An unparseable date is left out but the parentheses
                // remain. A missing item shares the window title.
                String pageTitle = getTitle().toString();
                if (playlist != null) {
                    String shareText = "";
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        String title = audioItem.title;
                        String album = audioItem.album;
                        String artist = audioItem.artist;
                        String date = audioItem.date;
                        boolean hasArtist = artist != null && artist.length() > 0;
                        boolean hasAlbum = album != null && album.length() > 0;
                        boolean hasDate = date != null && date.length() > 0;
                        // Separators go only between the parts that are present. A date alone gets
                        // no leading comma, and a date that does not parse adds nothing.
                        if (hasArtist || hasAlbum || hasDate) {
                            title += " (";
                            if (hasArtist) {
                                title += artist;
                                if (hasAlbum)
                                    title += ", " + album;
                                if (hasDate) {
                                    java.util.Date dt = DateParser.parse(date);
                                    if (dt != null)
                                        title += ", " + DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                            }
                            else if (hasAlbum) {
                                title += album;
                                if (hasDate) {
                                    java.util.Date dt = DateParser.parse(date);
                                    if (dt != null)
                                        title += ", " + DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                            }
                            else if (hasDate) {
                                java.util.Date dt = DateParser.parse(date);
                                if (dt != null)
                                    title += DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                            }
                            title += ")";
                        }
                        shareText = title + " " + audioItem.uri;
                    }
                    // shareText is empty only when no item was found, and then the window title is
                    // used.
                    pageTitle = (shareText.length() > 0) ? shareText : pageTitle;
                }
                // A plain-text ACTION_SEND wraps the chosen text in the listening_to string and
                // lets the system pick the receiving app.
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, pageTitle));
                startActivity(intent);
                return true;
            case R.id.goto_current_track:
                // Jumps to the playlist's own current index. An index of -1 or a missing playlist
                // shows a toast and leaves the screen as it is.
                if (playlist != null) {
                    int index = playlist.getCurrentIndex();
                    if (index != -1) {
                        loadTrack(index);
                    }
                    else
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Used by the play button, and by the buttons container whenever the track is not playing. It
     * starts playback in the preferred mode.
     */
    final class PlayClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Play the track from the correct position and stop when requested
            startPlayback(playbackMode);
            getActivityTitleForAnalytics();
        }
    }

    /**
     * Both listeners are kept as fields so updateControlButtons can switch the container's click
     * target between them.
     */
    private PlayClickListener playClickListener = new PlayClickListener();

    final class PauseClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Pause the track
            pausePlayback();
        }
    }

    private PauseClickListener pauseClickListener = new PauseClickListener();

    /**
     * Does nothing unless the playlist exists and trackIndex is valid. When bound, it first hands
     * this playlist to the service with player type 2. Local, asset and live-stream items are
     * played directly. Cached downloadable items are played from the cache. Uncached ones are
     * streamed when the type is STREAM and otherwise queued for download. Remote items that are
     * not downloadable start nothing.
     */
    private void startPlayback(PlayerType playerType)
    {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setActive(true);
            }
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) {
                if (audioItem.isLocal() || audioItem.isAsset() || audioItem.isLiveStream()) {
                    Intent audioIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    audioIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                    audioIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                    // The start position is the seek bar's value, which is in the scale loadTrack
                    // sets (duration times 1000). It is also written to the cache, so the position
                    // survives if the screen is left.
                    int seekTo = getSeekPosition();
                    audioIntent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekTo);
                    if (cacheService != null)
                        cacheService.setProgress(audioItem.uri, seekTo);
                    // The status line shows PLAYING at once, before the service reports any state.
                    // Later broadcasts overwrite it.
                    showCacheStatus(CacheItem.CacheState.PLAYING);
                    startAudioIntent(audioIntent);
                }
                else if (!audioItem.isLiveStream() && audioItem.isDownloadable()) {
                    if (cacheService != null) {
                        if (cacheService.isCached(audioItem.uri)) {
                            Intent audioIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            audioIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                            audioIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                            int seekTo = getSeekPosition();
                            audioIntent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekTo);
                            cacheService.setProgress(audioItem.uri, seekTo);
                            // STREAMING is shown only when the service is already streaming this
                            // same file. Otherwise the status reads PLAYING.
                            if (audioService != null
                                        ? isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming()
                                        : false)
                                showCacheStatus(CacheItem.CacheState.STREAMING);
                            else
                                showCacheStatus(CacheItem.CacheState.PLAYING);
                            startAudioIntent(audioIntent);
                        }
                        else {
                            // Not downloaded yet
                            if (playerType == PlayerType.STREAM) {
                                // Stream the item
                                Intent audioIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                audioIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                                audioIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                                int seekTo = getSeekPosition();
                                audioIntent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekTo);
                                cacheService.setProgress(audioItem.uri, seekTo);
                                // Shown as PLAYING when the service is already playing this file
                                // locally, and as STREAMING otherwise.
                                if (audioService != null
                                        ? isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocal()
                                        : false)
                                    showCacheStatus(CacheItem.CacheState.PLAYING);
                                else
                                    showCacheStatus(CacheItem.CacheState.STREAMING);
                                startAudioIntent(audioIntent);
                            }
                            else {
                                // Start download, play later
                                if (canDownload(audioItem.uri)) {
                                    String uri = audioItem.uri;
                                    if (uri != null && uri.length() > 0) {
                                        if (StorageUtils.isExternalStorageAvailable()) {
                                            cacheService.setProgress(audioItem.uri, getSeekPosition());
                                            if (!cacheService.queueDownload(uri, true))
                                                Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        } else
                                            Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    }
                    else {
                        // Without a bound cache service a downloadable item can be neither
                        // streamed nor downloaded from here, so only a toast appears.
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private void pausePlayback()
    {
        // Pauses only when the service holds this playlist and its current index is the shown
        // track. The cache state becomes PAUSED before the pause action is sent.
        if (audioService != null && playlist != null && isPlaylistPlaying() && audioService.currentIndex == trackIndex) {
            if (cacheService != null)
                cacheService.setState(getCurrentFileUri(), CacheItem.CacheState.PAUSED);
            startService(new Intent("com.mivorio.dev22397.app142262.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
        }
    }

    /**
     * Exactly one of play and pause is visible at a time, and a tap on the container does whatever
     * the visible button would do.
     */
    private void updateControlButtons(boolean isPlaying)
    {
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null)
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Without a seek bar, playback starts from 0.
     */
    private int getSeekPosition()
    {
        if (getSeekBar() != null)
            return seekBar.getProgress();
        return 0;
    }

    /**
     * Stricter than isPlaylistPlaying: the service must also be on the shown index. This says
     * which track is loaded in the service, not whether audio is currently sounding.
     */
    private boolean isTrackPlaying()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
    }

    private boolean isPlaylistPlaying()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Without a bound cache service nothing can be downloaded. States that are already queued,
     * downloading, downloaded or playing block a new download.
     */
    private boolean canDownload(String uri)
    {
        if (cacheService == null)
            return false;
        CacheItem.CacheState state = cacheService.getState(uri);
        return state != CacheItem.CacheState.QUEUED && state != CacheItem.CacheState.DOWNLOADING &&
                state != CacheItem.CacheState.DOWNLOADED && state != CacheItem.CacheState.PLAYING;
    }

    /**
     * Streaming is blocked while the item streams, downloads, plays or is paused, when it is
     * already downloaded, and when the cache service is not bound.
     */
    private boolean canStream(String uri) {
        if (cacheService == null)
            return false;
        CacheItem.CacheState state = cacheService.getState(uri);
        return state != CacheItem.CacheState.STREAMING && state != CacheItem.CacheState.DOWNLOADING &&
                state != CacheItem.CacheState.DOWNLOADED && state != CacheItem.CacheState.PLAYING && state != CacheItem.CacheState.PAUSED;
    }

    /**
     * True for both waiting and active downloads.
     */
    private boolean isQueuedOrDownloading(String uri)
    {
        if (cacheService == null)
            return false;
        CacheItem.CacheState state = cacheService.getState(uri);
        return state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING;
    }

    /**
     * The view is looked up lazily. onStop clears statusText and seekBar, so those two are looked
     * up again after a restart.
     */
    private TextView getCurrentTimeText()
    {
        if (currentTimeText == null)
            this.currentTimeText = (TextView)findViewById(R.id.time_current);
        return this.currentTimeText;
    }

    private void setCurrentTimeText(String value)
    {
        if (getCurrentTimeText() != null) {
            currentTimeText.setText(value);
        }
    }

    private TextView getTotalTimeText()
    {
        if (totalTimeText == null)
            this.totalTimeText = (TextView)findViewById(R.id.time_total);
        return this.totalTimeText;
    }

    private void setTotalTimeText(String value)
    {
        if (getTotalTimeText() != null) {
            totalTimeText.setText(value);
        }
    }

    /**
     * Returns an empty string when there is no playlist or no item at trackIndex. The URI checks
     * in the receivers and in isCurrentFile require a non-empty value, so an empty result never
     * matches.
     */
    private String getCurrentFileUri()
    {
        String uri = "";
        if (playlist != null) {
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null)
                uri = audioItem.uri;
        }
        return uri;
    }

    /**
     * Compares against the playlist's own current index, not the service's, so it does not need a
     * bound service.
     */
    private boolean isAtCurrentTrack()
    {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    private boolean isCurrentFile(String fileUri)
    {
        return fileUri != null && fileUri.length() > 0 && fileUri.equals(getCurrentFileUri());
    }

    /**
     * The service is always started. If it is not bound yet, a bind is requested and
     * onServiceConnected later syncs the seek bar. If it is already bound, the seek bar is
     * refreshed right away.
     */
    private void startAudioIntent(Intent intent)
    {
        startService(intent);
        if (!audioConnected) {
            audioBindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }

    /**
     * Looks the seek bar up again on each call and does nothing without a bound service. The live
     * position is used only when the service is prepared on this exact track. Otherwise the
     * position saved in the cache is shown.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null) {
                // Check if current track is playing right now
                boolean isCurrentlyPlayingTrack = playlist != null ? playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex : false;
                if (audioService.isPrepared() && isCurrentlyPlayingTrack) {
                    // Update the seek bar for the currently playing track
                    // Set the max length of the track once
                    seekBar.setMax(audioService.getDuration());

                    String text;
                    int position = audioService.getPosition();
                    if (position > 0) {
                        seekBar.setProgress(position);
                        text = TimeFormatter.format(position);
                    } else {
                        seekBar.setProgress(0);
                        text = "0:00";
                    }
                    setCurrentTimeText(text);
                    position = audioService.getDuration();
                    text = position > 0 ? TimeFormatter.format(position) : "0:00";
                    setTotalTimeText(text);

                    if (audioService.isPlaying()) {
                        // A one-second refresh starts only while audio is playing. progressUpdater
                        // then schedules itself again for as long as playback continues.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    // Use cache information
                    String text;
                    AudioItem audioItem = playlist != null ? playlist.getItem(trackIndex) : null;
                    if (cacheService != null && audioItem != null) {
                        // The saved cache progress is shown for a track that is not playing, so
                        // reopening an episode shows where the user left it.
                        int position = cacheService.getProgress(audioItem.uri);
                        if (position > 0) {
                            seekBar.setProgress(position);
                            text = TimeFormatter.format(position);
                        } else {
                            seekBar.setProgress(0);
                            text = "0:00";
                        }
                        setCurrentTimeText(text);
                    } else {
                        seekBar.setProgress(0);
                    }
                }
                // Set listener to user changes
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags count. The service seeks only when this is its current
                        // track, but the progress is saved to the cache in either case, so a later
                        // play starts at the dragged position. Without a bound service a drag does
                        // nothing here.
                        if (fromUser) {
                            if (audioService != null) {
                                boolean isCurrentlyPlayingTrack = playlist != null ? playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex : false;
                                if (isCurrentlyPlayingTrack) {
                                    audioService.seekTo(progress);
                                }
                                setCurrentTimeText(TimeFormatter.format(progress));
                                if (cacheService != null)
                                    cacheService.setProgress(getCurrentFileUri(), progress);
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
                // Sync the Play/Pause buttons with the current playback state
                updateControlButtons(audioService.isPlaying() && isCurrentlyPlayingTrack);
            }
        }
    }

    private SeekBar getSeekBar()
    {
        if (seekBar == null)
            this.seekBar = (SeekBar)findViewById(R.id.seekbar);
        return this.seekBar;
    }

    private TextView getStatusText()
    {
        if (statusText == null)
            this.statusText = (TextView)findViewById(R.id.status_text);
        return this.statusText;
    }

    private void showStatusMessage(String text)
    {
        if (getStatusText() != null) {
            statusText.setText(text);
        }
    }

    /**
     * STOPPED and READY clear the status line. Every other state shows its own label.
     */
    private void showCacheStatus(CacheItem.CacheState state)
    {
        if (getStatusText() != null) {
            String text;
            if (state == CacheItem.CacheState.STOPPED || state == CacheItem.CacheState.READY)
                text = "";
            else {
                text = state.getLabel(this);
            }
            statusText.setText(text);
        }
    }
    
    /**
     * Only a saved position above 0 changes the bar. Zero or no saved value leaves it as it is.
     */
    private void restoreSeekPosition(String fileUri)
    {
        if (cacheService != null) {
            int position = cacheService.getProgress(fileUri);
            if (position > 0 && getSeekBar() != null) {
                seekBar.setProgress(position);
                setCurrentTimeText(TimeFormatter.format(position));
            } 
        }
    }

    private void refreshCacheStatus(String fileUri)
    {
        if (cacheService != null) {
            CacheItem.CacheState state = cacheService.getState(fileUri);
            showCacheStatus(state);
        }
    }

    private ProgressBar getDownloadProgressBar()
    {
        if (downloadProgress == null)
            this.downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
        return this.downloadProgress;
    }

    private void hideDownloadProgress()
    {
        if (getDownloadProgressBar() != null)
            downloadProgress.setVisibility(View.GONE);
    }

    /**
     * No-op when there is no playlist or no item at the index, and the old track stays shown.
     * Otherwise it fills the header, counter, date, description and artist views, then the cache
     * status, the seek bar, both menus and the player state, in that order.
     */
    private void loadTrack(int index)
    {
        if (playlist != null) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                trackIndex = index;
                String title = audioItem.title;
                final String trackArtist = (audioItem.artist != null) ? audioItem.artist : "";
                String description = audioItem.description;
                String date = audioItem.date;
                // A date that parses is shown relative to now, with minute resolution and
                // abbreviations. A date that does not parse is shown as its raw text.
                if (date != null && date.length() > 0) {
                    java.util.Date dt = DateParser.parse(date);
                    java.util.Date now = new java.util.Date();
                    if (dt != null) {
                        CharSequence value = DateUtils.getRelativeTimeSpanString(dt.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
                        date = value.toString();
                    }
                }
                // Set title bar text
                TextView headerText = (TextView)findViewById(R.id.title_text);
                if (headerText != null)
                    headerText.setText(title);
                TextView trackText = (TextView)findViewById(R.id.track_text);
                if (trackIndex != -1 && playlist != null) {
                    // The counter is 1-based: trackIndex 4 in a 10-item playlist passes 5 and 10
                    // to the x_of_y string.
                    String text = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
                    if (trackText != null) {
                        trackText.setText(text);
                        trackText.setVisibility(View.VISIBLE);
                    }
                } else
                    if (trackText != null)
                        trackText.setVisibility(View.GONE);
                TextView dateText = (TextView)findViewById(R.id.date_text);
                if (date != null && date.length() > 0) {
                    if (dateText != null) {
                        dateText.setText(date);
                        dateText.setVisibility(View.VISIBLE);
                    }
                } else
                    if (dateText != null)
                        dateText.setVisibility(View.GONE);
                TextView descriptionText = (TextView)findViewById(R.id.description_text);
                if (descriptionText != null) {
                    // A null description shows the no_description text instead of an empty area.
                    if (description != null)
                        descriptionText.setText(description);
                    else
                        descriptionText.setText(getString(R.string.no_description));
                }

                // Display the artist if set
                TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistText = (TextView)findViewById(R.id.artist_text);
                // An empty or null artist hides the heading, the divider line and the text
                // together.
                if (trackArtist.length() > 0) {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(trackArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }

                refreshCacheStatus(audioItem.uri);

                // The download bar stays only while the item is downloading, so switching tracks
                // hides a bar left over from another file.
                if (getCacheState(audioItem.uri) != CacheItem.CacheState.DOWNLOADING)
                    hideDownloadProgress();

                // The seek bar works in thousandths of the item's duration unit: a duration of 90
                // gives a maximum of 90000. With a duration of 0 or less, neither the maximum nor
                // the total text is changed.
                if (audioItem.duration > 0) {
                    setTotalTimeText(TimeFormatter.formatDuration(audioItem.duration));
                    // Set the max length of the track
                    if (getSeekBar() != null)
                        seekBar.setMax(audioItem.duration * 1000);
                }
                // The saved position is restored before syncPlayerState, so a track that is
                // playing then gets its live position instead.
                restoreSeekPosition(audioItem.uri);
                updateGotoTrackMenu();
                updateDownloadMenu();

                syncPlayerState();

                String pageTitle = getActivityTitleForAnalytics();
                String category = "Podcast (" + AppHelper.getActivityTitle(this, sourceId) + ")";
            }
        }
    }

    /**
     * Applies the service's playback state to the controls and status line. Paused is the only
     * state that makes the time blink.
     */
    private void syncPlayerState() {
        if (audioService != null) {
            boolean current = isTrackPlaying();
            updateControlButtons(current && audioService.isPlaying());
            // The state is null when the service holds another track, so no branch below runs and
            // only the buttons are reset to play.
            AudioService.PlaybackState playbackState = current ? audioService.getState() : null;
            if (playbackState == AudioService.PlaybackState.Playing) {
                updateSeekBar();
                stopBlink();
                showCacheStatus(resolveCacheState(getCurrentFileUri(), CacheItem.CacheState.PLAYING));
            }
            else if (playbackState == AudioService.PlaybackState.Paused) {
                startBlink();
                showCacheStatus(CacheItem.CacheState.PAUSED);
            }
            else if (playbackState == AudioService.PlaybackState.Stopped) {
                resetSeekBar();
                stopBlink();
                showCacheStatus(resolveCacheState(getCurrentFileUri(), CacheItem.CacheState.STOPPED));
            }
            else if (playbackState == AudioService.PlaybackState.Preparing) {
                stopBlink();
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    // Buffering is shown only for downloadable items that are not cached, or when
                    // the cache cannot be checked, because only those are fetched over the network
                    // while preparing.
                    if (audioItem != null && audioItem.isDownloadable() && (cacheService == null || !cacheService.isCached(audioItem.uri)))
                        showStatusMessage(getString(R.string.buffering));
                }
            }
        }
    }

    private CacheItem.CacheState getCacheState(String fileUri) {
        // NONE when the cache service is not bound.
        return cacheService != null ? cacheService.getState(fileUri) : CacheItem.CacheState.NONE;
    }

    /**
     * Prefers the cache's own state: NONE with fallback PLAYING gives PLAYING, while DOWNLOADED
     * stays DOWNLOADED whatever the fallback.
     */
    private CacheItem.CacheState resolveCacheState(String fileUri, CacheItem.CacheState fallbackState) {
        CacheItem.CacheState state = cacheService != null ? cacheService.getState(fileUri) : CacheItem.CacheState.NONE;
        return state != CacheItem.CacheState.NONE ? state : fallbackState;
    }

    private void resetSeekBar() {
        if (getSeekBar() != null)
            seekBar.setProgress(0);
        setCurrentTimeText("0:00");
    }

    private void updateGotoTrackMenu()
    {
        if (gotoCurrentItem != null) {
            // Enable the Goto Current Track menu item if there is currently a playlist and it's this playlist and a track selected
            boolean isVisible = gotoCurrentItem.isVisible();
            // Visible when the service holds this playlist, a track is shown, and the playlist's
            // current index is elsewhere. The menu is rebuilt only when visibility changes, which
            // avoids a rebuild on every call.
            boolean enabled = audioService != null && trackIndex != -1 && isPlaylistPlaying() && !isAtCurrentTrack();
            if (isVisible != enabled) {
                gotoCurrentItem.setVisible(enabled);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Uses the same visibility rules as onPrepareOptionsMenu, except that downloadEnabled is not
     * checked. All three items are compared with their current visibility, and at most one
     * invalidation is requested.
     */
    private void updateDownloadMenu() {
        boolean invalidate = false;
        if (cacheService != null && playlist != null) {
            String uri = getCurrentFileUri();
            AudioItem audioItem = playlist.getItem(trackIndex);
            boolean enabled = audioItem != null && audioItem.isDownloadable() && !cacheService.isCached(uri);

            if (downloadItem != null) {
                boolean isVisible = downloadItem.isVisible();
                boolean visible = enabled && canDownload(uri);
                if (isVisible != visible) {
                    downloadItem.setVisible(visible);
                    invalidate = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean isVisible = cancelDownloadItem.isVisible();
                boolean visible = enabled && isQueuedOrDownloading(uri);
                if (isVisible != visible) {
                    cancelDownloadItem.setVisible(visible);
                    invalidate = true;
                }
            }
            if (deleteItem != null) {
                boolean isVisible = deleteItem.isVisible();
                boolean visible = audioItem != null && audioItem.isDownloadable() && cacheService.isCached(getCurrentFileUri());
                if (isVisible != visible) {
                    deleteItem.setVisible(visible);
                    invalidate = true;
                }
            }
        }
        else {
            // Without a bound cache service or a playlist, all three items are hidden.
            if (downloadItem != null) {
                if (downloadItem.isVisible()) {
                    downloadItem.setVisible(false);
                    invalidate = true;
                }
            }
            if (cancelDownloadItem != null) {
                if (cancelDownloadItem.isVisible()) {
                    cancelDownloadItem.setVisible(false);
                    invalidate = true;
                }
            }
            if (deleteItem != null) {
                if (deleteItem.isVisible()) {
                    deleteItem.setVisible(false);
                    invalidate = true;
                }
            }
        }
        if (invalidate)
            supportInvalidateOptionsMenu();
    }

    /**
     * Refreshes the bar once a second while the service plays. The chain stops when playback
     * pauses or stops, when the service is unbound, or after onStop clears seekBar. For another
     * track it keeps polling without touching the bar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (seekBar != null && audioService != null) {
                if (audioService.isPlaying() || audioService.isPaused()) {
                    boolean isSamePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isSameTrack = isSamePlaylist && audioService.currentIndex == trackIndex;
                    if (isSameTrack) {
                        int position = audioService.getPosition();
                        if (position > 0) {
                            seekBar.setProgress(position);
                            setCurrentTimeText(TimeFormatter.format(position));
                        } else {
                            seekBar.setProgress(0);
                            setCurrentTimeText("0:00");
                        }
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Connection to the audio playback service.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // A binder whose service reference is empty leaves audioConnected false, and nothing
            // else here runs.
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            if (audioService == null) return;
            audioConnected = true;
            boolean isCurrentlyPlayingTrack;

            // Sync the seek bar with the service
            updateSeekBar();

            // With a playlist on screen there are three cases. A service playlist that is empty or
            // missing receives ours. A different playlist that is idle is replaced. The same
            // playlist is adopted from the service so both share one object.
            if (playlist != null) {
                Playlist newPlaylist = audioService.getPlaylist();
                if (newPlaylist != null && newPlaylist.size() != 0) {
                    if (!playlist.isSamePlaylist(newPlaylist)) {
                        // The service holds another playlist; replace it unless it is active
                        if (!(newPlaylist.state == AudioService.PlaybackState.Preparing ||
                            newPlaylist.state == AudioService.PlaybackState.Playing ||
                            newPlaylist.state == AudioService.PlaybackState.Paused)) {
                            // Hand our playlist to the service
                            audioService.setPlaylist(playlist);
                            audioService.playerType = 2;
                        }
                    }
                    else {
                        // We are currently running audio for the same playlist
                        playlist = newPlaylist;
                    }
                }
                else {
                    // The playlist in the service is null or empty
                    // Set the playlist we have currently loaded
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }

                // The goto and download items depend on the service playlist resolved above, so
                // the menu is rebuilt.
                supportInvalidateOptionsMenu();

                // Reflect the paused state if the shown track is the playlist's current one
                isCurrentlyPlayingTrack = audioService != null ? playlist.getCurrentIndex() == trackIndex : false;
                if (isCurrentlyPlayingTrack && audioService.state == AudioService.PlaybackState.Paused) {
                    AudioItem audioItem = playlist.getCurrentItem();
                    if (audioItem != null && audioItem.isSameAs(audioService.getCurrentItem())) {
                        startBlink();
                    }
                }
            } else {
                // Check if we are currently playing any playlist
                Playlist currentPlaylist = audioService.getPlaylist();
                // With no playlist of its own, the screen adopts the service's playlist only when
                // it was built for this activity class. The class name must equal
                // className or contain classNameFragment. It then shows that
                // playlist's current track.
                if (currentPlaylist != null && currentPlaylist.size() > 0) {
                    // Player type 2 is the value this screen sends with every play request, so
                    // only playlists started from this kind of screen are adopted.
                    if (audioService.getPlayerType() == 2) {
                        String classNameOwn = Podcast_1607889724_7428a3ca37_Episode.this.getClass().getName();
                        if (classNameOwn.equals(currentPlaylist.className) || classNameOwn.contains(currentPlaylist.classNameFragment)) {
                            playlist = currentPlaylist;
                            loadTrack(playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // audioBindRequested is left as it is, and onStop still unbinds.
            audioConnected = false;
            audioService = null;
        }
    };

    /**
     * Applies playback broadcasts from the audio service to the screen. Full updates happen only
     * when the broadcast concerns the shown track.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {                 // Service state changed
                final String state = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev22397.app142262.extra.CURRENT_ITEM");
                // Update only if the current track is selected
                boolean isCurrentTrack = playerType == 2 && playlist != null &&
                        (currentItem != null) ? playlist.getCurrentIndex() == trackIndex && currentItem.isSameAs(playlist.getCurrentItem()) : false;
                if (isCurrentTrack) {
                    // Refresh UI for the currently playing track selected
                    AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                    updateControlButtons(playbackState == AudioService.PlaybackState.Playing);
                    if (playbackState == AudioService.PlaybackState.Playing) {
                        updateSeekBar();
                        stopBlink();
                        showCacheStatus(resolveCacheState(getCurrentFileUri(), CacheItem.CacheState.PLAYING));
                    } else if (playbackState == AudioService.PlaybackState.Paused) {
                        startBlink();
                        showCacheStatus(CacheItem.CacheState.PAUSED);
                    } else if (playbackState == AudioService.PlaybackState.Stopped) {
                        resetSeekBar();
                        stopBlink();
                        showCacheStatus(resolveCacheState(getCurrentFileUri(), CacheItem.CacheState.STOPPED));
                    } else if (playbackState == AudioService.PlaybackState.Preparing) {
                        stopBlink();
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            if (audioItem != null && audioItem.isDownloadable() && (cacheService == null || !cacheService.isCached(audioItem.uri)))
                                showStatusMessage(getString(R.string.buffering));
                        }
                    }
                    // The goto item is refreshed only when playback starts.
                    if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing) {
                        updateGotoTrackMenu();
                    }
                } else {
                    // Update the player controls for a track not current selected
                    resetSeekBar();
                    updateControlButtons(false);
                    stopBlink();
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {       // File position changed
                String fileUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
                // Positions are applied only for the shown file, and each one is also saved to the
                // cache so it can be restored later.
                if (isCurrentFile(fileUri)) {
                    int position = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                    if (cacheService != null)
                        cacheService.setProgress(fileUri, position);
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) { // Now Playing text changed
                // Nothing to update
            } else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {            // Track changed
                int index = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", -1);
                // Follows the service to a new index only when it holds this playlist, so the
                // screen keeps in step with automatic track advances.
                if (index != trackIndex && isPlaylistPlaying()) {
                    // Update the track info if it's been changed
                    loadTrack(index);
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {                  // Error occurred
                if (audioService != null) {
                    // The error status is shown only while the service is bound, whichever track
                    // the error belongs to.
                    showCacheStatus(CacheItem.CacheState.ERROR);
                }
            }
        }
    }

    /**
     * On connect, the cache service selects the shared cache file and preloads this podcast's own
     * file. The same two names are accepted by the LOADED branch of the cache receiver.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
            cacheConnected = true;
            if (cacheService != null) {
                cacheService.setCurrentFile("audio_cache.dat");
                cacheService.preload("Podcast_1607889724_7428a3ca37_cache.dat");

                if (playlist != null) {
                    // Update the download menus
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        refreshCacheStatus(audioItem.uri);

                        // The saved position is restored only when the shown track is not the
                        // service's current one, so a live position is not overwritten by an older
                        // one.
                        if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex))
                            restoreSeekPosition(audioItem.uri);
                    }
                    updateDownloadMenu();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheConnected = false;
            cacheService = null;
        }
    };

    /**
     * Applies cache service broadcasts. Every branch except LOADED acts only when the broadcast's
     * URI equals the shown file.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {                   // List loaded from file
                String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
                if (fileName != null) {
                    if (fileName.equals("audio_cache.dat") ||
                        fileName.equals("Podcast_1607889724_7428a3ca37_cache.dat")) {
                        updateDownloadMenu();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING".equals(action)) {       // Started to download file
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if ((fromUri != null) && fromUri.length() > 0 && fromUri.equals(getCurrentFileUri())) {
                    updateDownloadMenu();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {       // Cache file downloaded
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if ((fromUri != null) && fromUri.length() > 0 && fromUri.equals(getCurrentFileUri())) {
                    hideDownloadProgress();
                    updateDownloadMenu();
                    showCacheStatus(CacheItem.CacheState.DOWNLOADED);
                    // Records the finished download in the cache, together with the live position
                    // when the shown track is playing or paused.
                    saveDownloadedFile(fromUri);
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {           // Cache file deleted
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if ((fromUri != null) && fromUri.length() > 0 && fromUri.equals(getCurrentFileUri())) {
                    showStatusMessage(context.getString(R.string.status_deleted));
                    // The "deleted" text stays for 4500 ms. After that the status is worked out
                    // again: playing or paused from the service, otherwise the cache state. The
                    // menu is refreshed at the same time.
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                // Update the download status for the file being deleted
                                if (audioService != null) {
                                    if (audioService.isPlaying())
                                        showCacheStatus(CacheItem.CacheState.PLAYING);
                                    else if (audioService.isPaused())
                                        showCacheStatus(CacheItem.CacheState.PAUSED);
                                    else {
                                        if (cacheService != null) {
                                            CacheItem.CacheState state = cacheService.getState(getCurrentFileUri());
                                            showCacheStatus(state);
                                        }
                                    }
                                }
                                else {
                                    if (cacheService != null) {
                                        CacheItem.CacheState state = cacheService.getState(getCurrentFileUri());
                                        showCacheStatus(state);
                                    }
                                }
                                updateDownloadMenu();
                            }
                        }, 4500);
                    }
                    Toast.makeText(Podcast_1607889724_7428a3ca37_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {         // Download cancelled
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if ((fromUri != null) && fromUri.length() > 0 && fromUri.equals(getCurrentFileUri())) {
                    showCacheStatus(CacheItem.CacheState.CANCELLED);
                    updateDownloadMenu();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {              // Cache error
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if ((fromUri != null) && fromUri.length() > 0 && fromUri.equals(getCurrentFileUri())) {
                    String message = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0)
                        showStatusMessage(context.getString(R.string.error_message, message));
                    else
                        showCacheStatus(CacheItem.CacheState.ERROR);
                    updateDownloadMenu();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {     // Status changed
                String fileUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
                if (fileUri != null && fileUri.length() > 0 && fileUri.equals(getCurrentFileUri())) {
                    String state = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATUS");
                    if (state != null) {
                        // The STATUS extra must be an exact CacheState name. Any other value
                        // throws in valueOf.
                        showCacheStatus(CacheItem.CacheState.valueOf(state));
                        updateDownloadMenu();
                    }
                }
            }
        }
    }

    /**
     * Shows download progress and the end of a download for the shown file only. Download progress
     * is reported both in the status text and in the progress bar.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS".equals(action)) {             // Download progress
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUri())) {
                    long progress = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.PROGRESS_BYTES", 0);
                    long total = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.TOTAL_BYTES", 0);
                    // With a known total, the bar takes scaled values and hides itself once
                    // progress reaches the total (for example, 100 of 100). An unknown total shows
                    // only the byte count, with no bar update.
                    if (total > 0) {
                        showStatusMessage(TimeFormatter.formatProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));
                        int iProgress = TimeFormatter.toProgressValue(progress);
                        int iTotal = TimeFormatter.toProgressValue(total);
                        ProgressBar downloadProgressBar = getDownloadProgressBar();
                        if (downloadProgressBar != null) {
                            downloadProgressBar.setMax(iTotal);
                            downloadProgressBar.setProgress(iProgress);
                            downloadProgressBar.setVisibility(iProgress < iTotal ? View.VISIBLE : View.GONE);
                        }
                    }
                    else
                        showStatusMessage(TimeFormatter.formatProgress(context, progress, context.getString(R.string.downloading_x_bytesize)));
                    updateDownloadMenu();
                }
            } else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED".equals(action)) {     // Download cancelled
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if ((fromUri != null) && fromUri.length() > 0 && fromUri.equals(getCurrentFileUri())) {
                    showCacheStatus(CacheItem.CacheState.CANCELLED);
                    hideDownloadProgress();
                    updateDownloadMenu();
                }
            } else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR".equals(action)) {         // Download error
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if ((fromUri != null) && fromUri.length() > 0 && fromUri.equals(getCurrentFileUri())) {
                    String message = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0)
                        showStatusMessage(context.getString(R.string.error_message, message));
                    else
                        showCacheStatus(CacheItem.CacheState.ERROR);
                    hideDownloadProgress();
                    updateDownloadMenu();
                }
            }
        }
    }

    private void saveDownloadedFile(String fromUri)
    {
        if (fromUri != null && cacheService != null && playlist != null) {
            // Save progress and state together when a position is known
            int seekPosition = isTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()) ? audioService.getPosition() : -1;
            if (seekPosition != -1)
                cacheService.setProgressAndState(fromUri, seekPosition, CacheItem.CacheState.DOWNLOADED);
            else
                cacheService.setState(fromUri, CacheItem.CacheState.DOWNLOADED);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // trackIndex survives stop and start, so a restart reloads the same track. The intent's
        // TRACK_INDEX is read only when no track was chosen before.
        if (playlist == null)
            playlist = Podcast_1607889724_7428a3ca37_PlaylistManager.getCurrentPlaylist();
        if (playlist != null) {
            int index = -1;
            if (trackIndex != -1) {
                index = trackIndex;
                loadTrack(index);
            }
            else {
                Intent intent = getIntent();
                if (intent != null) {
                    index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1)
                        loadTrack(index);
                }
            }
        }

        // Reload player type on each start
        playbackMode = PodcastPreferences.getPlayerType(this);

        // The audio service is bound without being started. The cache service is also started, so
        // it keeps running after onStop unbinds. BIND_IMPORTANT raises its priority while bound.
        if (!audioConnected && !audioBindRequested) {
            // Bind to the audio playback service
            audioBindRequested = true;
            Intent audioIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, getApplicationContext(), AudioService.class);
            audioIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheConnected && !cacheBindRequested) {
            // Start and bind to the audio cache service
            cacheBindRequested = true;
            Intent cacheIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(cacheIntent);
            bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
        else if (cacheConnected) {
            if (cacheService != null) {
                cacheService.setCurrentFile("audio_cache.dat");
                cacheService.preload("Podcast_1607889724_7428a3ca37_cache.dat");
            }
        }

        // onStop unregisters each receiver and sets it back to null, so these checks register each
        // one exactly once per start.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
                broadcastManager.registerReceiver(audioReceiver, filter);
        }
        if (downloadReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloadReceiver = new FileDownloaderReceiver();
            if (downloadReceiver != null)
                broadcastManager.registerReceiver(downloadReceiver, filter);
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
                broadcastManager.registerReceiver(cacheReceiver, filter);
        }

        // Before the audio service connects this only looks up the seek bar. The real sync happens
        // in onServiceConnected.
        updateSeekBar();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // The save request comes before cacheService is set to null, so it still gets the bound
        // reference.
        AudioCacheService.requestSave(this, cacheService);
        // Both flags are cleared after unbinding, so the next onStart binds again.
        if (audioConnected || audioBindRequested) {
            unbindService(audioConnection);
            audioConnected = false;
            audioBindRequested = false;
            audioService = null;
        }
        if (cacheConnected || cacheBindRequested) {
            unbindService(cacheConnection);
            cacheConnected = false;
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

        // These cached views are cleared so that their getters look them up again after a restart.
        statusText = null;
        seekBar = null;
    }

    @Override
    public void onDestroy()
    {
        // Stops the blink timer before the activity is torn down, and leaves the time text
        // visible.
        stopBlink();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Save the current track index
        super.onSaveInstanceState(savedInstanceState);
        // Read back in onCreate under the same key to restore the shown track.
        savedInstanceState.putInt("Track", trackIndex);
    }

    /**
     * Each tick shows or hides the current-time text and then flips blinkVisible. The tick rate
     * belongs to BlinkTimer, and ticks do nothing while the text view is null.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        public void run() {
            if (currentTimeText != null) {
                currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * The time text ends up visible whatever phase the blink was in.
     */
    private void stopBlink() {
        if (blinkTimer != null)
            blinkTimer.stop();
        if (currentTimeText != null)
            currentTimeText.setVisibility(View.VISIBLE);
    }

    /**
     * Blinking starts only once the current-time text has been looked up, and the text is shown
     * first.
     */
    private void startBlink() {
        if (blinkTimer != null) {
            if (currentTimeText != null)
            {
                blinkTimer.start();
                currentTimeText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        // Reports the same title string resource that onCreate shows in the toolbar.
        return getString(R.string.Podcast_1607889724_7428a3ca37_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Podcast Episode";
    }
}
