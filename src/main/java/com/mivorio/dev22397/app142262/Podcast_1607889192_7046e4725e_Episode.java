/*
 * Shows one episode of a shared podcast playlist, with its title, date, description and artist,
 * and lets the user play, pause, seek, rewind, stop, download, cancel and delete it. onStart binds
 * AudioService and AudioCacheService and registers three local broadcast receivers, and onStop
 * undoes all of it. The connection callbacks and the receivers update the seek bar, the play/pause
 * buttons, the status text and the menus. The viewed track is trackIndex within playlist, and most
 * checks compare these with the service's playlist and currentIndex, so controls act on the
 * service only when it holds this track. Playback requests go to AudioService as intents, and
 * per-URI cache state and saved seek positions are read from and written to AudioCacheService.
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

/** Displays an episode's details and its playback controls. */
public class Podcast_1607889192_7046e4725e_Episode extends MivorioActivity
{
    /**
     * Static, so every instance shares it. Only isParentReachable uses it, passing the key
     * "material".
     */
    private static MivorioActivity.ActivityHelper navigationHelper = new MivorioActivity.ActivityHelper();
    /**
     * Gates the download entries in onCreateContextMenu and onPrepareOptionsMenu.
     */
    private static boolean downloadEnabled = true;

    /**
     * Looked up lazily by setStatusText and setStatusMessage, and set back to null in onStop so
     * the next call finds the view again.
     */
    private TextView statusText;
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver downloadReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * Set true just before bindService in onStart and cleared only in onStop. Together with
     * cacheBound it keeps onStart from binding the cache service twice.
     */
    private boolean cacheBindPending;
    private boolean cacheBound;
    private AudioCacheService cacheService;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    /**
     * Read by onCreateOptionsMenu: when true the share item is forced into the toolbar, otherwise
     * it is removed from the menu.
     */
    private boolean showShareItem = true;
    /**
     * Found lazily by hideDownloadProgress or by the first PROGRESS broadcast for the current
     * file.
     */
    private ProgressBar downloadProgress;
    /**
     * Defaults to STREAM and is replaced from PodcastPreferences in each onStart. The play button
     * and context item 15 pass it to playEpisode, while context item 14 always passes STREAM.
     */
    private PlayerType playMode = PlayerType.STREAM;

    // Music control
    private static final String KEY_TRACK_INDEX = "Track";
    /**
     * Preloaded into the cache service when it connects and in onStart. A LOADED broadcast naming
     * this file or "audio_cache.dat" refreshes the download menu items.
     */
    private static final String FILENAME_AUDIO_CACHE_DATA = "Podcast_1607889192_7046e4725e_cache.dat";
    private AudioService audioService;
    /**
     * Stays -1 until onCreate looks it up through AppHelper. showTrack passes it to
     * AppHelper.getActivityTitle.
     */
    int itemId = -1;
    private boolean audioBound;
    /**
     * Set before bindService in onStart or startAudioIntent and cleared only in onStop. This lets
     * onStop unbind a connection that never reported onServiceConnected.
     */
    private boolean audioBindPending;
    private Playlist playlist;
    /**
     * -1 means no track is shown. Set by showTrack, which only assigns indexes the playlist
     * returns an item for, and by onCreate from the saved state.
     */
    private int trackIndex = -1;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * Used by the DELETED cache broadcast to restore the normal status text 4500 ms after showing
     * the deleted message.
     */
    private final Handler handler = new Handler();
    /**
     * Created in the constructor. start and stop are called through startBlinking and
     * stopBlinking.
     */
    private BlinkTimer blinker;
    /**
     * Visibility to give the current-time text on the next blink tick. The blinker flips it after
     * each tick.
     */
    private boolean statusTextVisible;
    // Icon color used until the toolbar theme supplies one.
    private int iconColor = -536870913;
    /**
     * Set only when onToolbarSwatchReady receives a background swatch other than -1.
     */
    private int toolbarColor;
    private MenuItem gotoTrackItem;
    private MenuItem deleteItem;

    /**
     * Kept as fields so updatePlayPauseButtons can swap these same instances onto buttonsView,
     * letting one tap target toggle between play and pause.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();
    /**
     * Starts playback of the viewed track in the mode read from the preferences in onStart.
     */
    final class PlayClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View v)
        {
            playEpisode(playMode);
            getActivityTitleForAnalytics();
        }
    }

    /**
     * Goes through pausePlayback, which does nothing unless the service holds this playlist at
     * trackIndex.
     */
    final class PauseClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View v)
        {
            pausePlayback();
        }
    }

    /**
     * Reconciles this screen's playlist with whatever the audio service already holds when the
     * bind completes. The service's instance is adopted, ours replaces it, or the service is left
     * alone when it is busy with another list.
     */
    private ServiceConnection audioConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service)
        {
            // When the binder's reference yields null, the method returns before audioBound is
            // set, so the bind counts as not yet complete.
            audioService = (AudioService)((ServiceBinder)service).serviceReference.get();
            if (audioService == null) return;

            audioBound = true;
            // Done before the playlist reconciliation, so the seek bar reflects the service's
            // state as it stood on connection.
            refreshSeekBar();

            // If a playlist has already been setup for us, use it.
            if (playlist != null)
            {
                // The same list is adopted from the service so both share one instance and its
                // current index. A different list replaces the service's only while that list is
                // not preparing, playing or paused. A null or empty service list is always
                // replaced.
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null &&
                    servicePlaylist.size() != 0)
                {
                    if (playlist.isSamePlaylist(servicePlaylist))
                    {
                        playlist = servicePlaylist;
                    }
                    else if (servicePlaylist.state != AudioService.PlaybackState.Preparing &&
                            servicePlaylist.state != AudioService.PlaybackState.Playing &&
                            servicePlaylist.state != AudioService.PlaybackState.Paused)
                    {
                        // A new playlist.
                        audioService.setPlaylist(playlist);
                        // 2 is also the PLAYER_TYPE sent with every play intent here and the value
                        // the STATE_CHANGED handler requires before it acts.
                        audioService.playerType = 2;
                    }
                }
                else
                {
                    // Nothing going.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }

                // Rebuilds the options menu so the goto-track item is recomputed now that
                // audioService is available.
                supportInvalidateOptionsMenu();
                // Blinking is started only when the playlist is on this track, the service is
                // paused, and the service's loaded item matches the playlist's current item.
                if (audioService != null &&
                        playlist.getCurrentIndex() == trackIndex &&
                        audioService.state == AudioService.PlaybackState.Paused)
                {
                    // Check to see that we are on whatever is currently loaded in the player.
                    AudioItem currentItem = playlist.getCurrentItem();
                    if (currentItem != null &&
                            currentItem.isSameAs(audioService.getCurrentItem()))
                    {
                        // Paused on this very track: the time text blinks.
                        startBlinking();
                    }
                }
            }
            else
            {
                // See if the player is doing something already.
                Playlist servicePlaylist = audioService.getPlaylist();
                // With no playlist of its own yet, the screen takes over the service's list, but
                // only when that list is non-empty and the service's player type is 2.
                if (servicePlaylist != null && servicePlaylist.size() > 0 &&
                    audioService.getPlayerType() == 2)
                {
                    // Only setup if this is the activity that set up the service.
                    String currentClassName = Podcast_1607889192_7046e4725e_Episode.this.getClass().getName();
                    String playlistClassName = servicePlaylist.className;
                    // Either an exact class-name match or this class's name containing the list's
                    // classNameFragment is enough.
                    if (currentClassName.equals(playlistClassName) ||
                            currentClassName.contains(servicePlaylist.classNameFragment))
                    {
                        playlist = servicePlaylist;
                        // showTrack also sets trackIndex to the service's current index, so the
                        // screen opens on what is loaded.
                        showTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // audioBindPending is left as it was, so onStop still unbinds.
            audioBound = false;
            audioService = null;
        }
    };

    /**
     * When the cache service connects, it is pointed at the cache files, and the viewed track's
     * status, saved seek position and menu entries are filled in.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service)
        {
            cacheService = (AudioCacheService)((ServiceBinder)service).serviceReference.get();
            // Marked bound even when the reference yields null. Every later use checks
            // cacheService for null.
            cacheBound = true;

            if (cacheService != null)
            {
                // The same two calls onStart makes when the service is already bound.
                cacheService.setCurrentFile("audio_cache.dat");
                cacheService.preload(FILENAME_AUDIO_CACHE_DATA);
                if (playlist != null)
                {
                    // The saved position is restored only when the audio service does not hold
                    // this track. When it does, refreshSeekBar and progressUpdater supply the live
                    // position, and restoring would jump the bar back.
                    AudioItem currentItem = playlist.getItem(trackIndex);
                    if (currentItem != null)
                    {
                        updateStatusFor(currentItem.uri);
                        // The progress of the track in the player comes from the audio service.
                        boolean currentTrack = audioService != null &&
                                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                audioService.currentIndex == trackIndex;
                        if (!currentTrack)
                        {
                            restoreSeekProgress(currentItem.uri);
                        }
                    }
                    // Download, cancel and delete visibility depend on cache state, which only
                    // becomes readable now.
                    refreshMenuItems();
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            cacheBound = false;
            cacheService = null;
        }
    };

    public Podcast_1607889192_7046e4725e_Episode()
    {
        // The tick checks currentTimeText for null because the view is looked up lazily and is
        // absent until setCurrentTime or the blinking helpers find it.
        blinker = new BlinkTimer(new Runnable()
        {
            @Override
            public void run()
            {
                if (currentTimeText != null)
                {
                    // Shows the text when the flag is true and hides it when false, then flips the
                    // flag. Successive ticks go VISIBLE, INVISIBLE, VISIBLE and so on.
                    currentTimeText.setVisibility(
                            statusTextVisible ? View.VISIBLE : View.INVISIBLE);
                    statusTextVisible = !statusTextVisible;
                }
            }
        });
    }

    /**
     * Copies the service position into the seek bar and time text once per second. It reposts
     * itself only while the service is playing, so pausing ends the loop. refreshSeekBar and the
     * Playing state broadcast start it again.
     */
    private java.lang.Runnable progressUpdater = new java.lang.Runnable()
    {
        public void run()
        {
            // Also covers the time after onStop, which nulls both fields.
            if (seekBar == null || audioService == null) return;

            // The position is copied only when the service holds this playlist at trackIndex. If
            // another track is loaded, nothing is shown, but the loop still continues while the
            // service plays.
            if (audioService.isPlaying() || audioService.isPaused())
            {
                // Make sure we are transfering the position of the right track.
                boolean currentTrack = playlist != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        audioService.currentIndex == trackIndex;
                if (currentTrack)
                {
                    int position = audioService.getPosition();
                    // A position of 0 or below shows 0:00 rather than a formatted value.
                    if (position > 0)
                    {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }

                // Only repeat for playing media.
                if (audioService.isPlaying())
                {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Returns the URI of the item at trackIndex, or "" when there is no playlist or no item there.
     * Receivers ignore empty URIs, so "" matches no broadcast.
     */
    private String getCurrentFile()
    {
        if (playlist != null)
        {
            AudioItem currentItem = playlist.getItem(trackIndex);
            if (currentItem != null)
            {
                return currentItem.uri;
            }
        }
        return "";
    }

    /**
     * Reads the same units the service reports, since refreshSeekBar and POSITION_CHANGED copy
     * service positions into the bar. With no seek bar, playback starts from 0.
     */
    private int getSeekPosition()
    {
        if (getSeekBar() != null)
        {
            return seekBar.getProgress();
        }
        return 0;
    }

    /**
     * Compares only the playlist's own current index. Unlike isThisTrackPlaying, it does not
     * consult the service.
     */
    private boolean isOnCurrentTrack()
    {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    /**
     * False when the cache service is not bound, which hides the cancel entries in that case.
     */
    private boolean isQueuedOrDownloading(String fromUri)
    {
        if (cacheService == null) return false;

        CacheState state = cacheService.getState(fromUri);
        return state == CacheState.QUEUED || state == CacheState.DOWNLOADING;
    }

    /**
     * The cache state is marked PAUSED before the PAUSE intent is sent, so a later status read
     * shows PAUSED even before the service reports back. Nothing happens when the service holds
     * another track.
     */
    private void pausePlayback()
    {
        if (audioService != null && playlist != null &&
            playlist.isSamePlaylist(audioService.getPlaylist()) &&
            audioService.currentIndex == trackIndex)
        {
            if (cacheService != null)
            {
                cacheService.setState(getCurrentFile(), CacheState.PAUSED);
            }
            Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(intent);
        }
    }

    /**
     * Adds the item in group 0 with order 0. An id already in the menu is skipped, so repeated
     * calls for the same entry leave one copy.
     */
    private static void addMenuItem(ContextMenu menu, int id, int resource)
    {
        // We may get several requests to add the same item.
        if (menu.findItem(id) != null) return;

        menu.add(0, id, 0, resource);
    }

    private SeekBar getSeekBar()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * -1 means no swatch was supplied: the toolbar_theme attribute's text color is used. If that
     * attribute does not resolve, iconColor keeps its earlier value. Any other value becomes
     * iconColor directly.
     */
    private void applyThemeColor(int iconSwatch)
    {
        if (iconSwatch == -1)
        {
            // Use the default color.
            int themeAttr = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (themeAttr != 0)
            {
                iconSwatch = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, themeAttr));
                iconColor = iconSwatch;
            }
        }
        else
        {
            iconColor = iconSwatch;
        }

        // Tints the play and pause images and colors five text views. Each view is looked up again
        // on every call and skipped if absent.
        final ImageView play = (ImageView)findViewById(R.id.play);
        if (play != null)
        {
            play.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView pause = (ImageView)findViewById(R.id.pause);
        if (pause != null)
        {
            pause.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        final TextView currentTime = (TextView)findViewById(R.id.time_current);
        if (currentTime != null)
        {
            currentTime.setTextColor(iconColor);
        }

        // This local shadows the statusText field, and the field's cached view is not updated
        // here.
        final TextView statusText = (TextView)findViewById(R.id.status_text);
        if (statusText != null)
        {
            statusText.setTextColor(iconColor);
        }

        final TextView totalTime = (TextView)findViewById(R.id.time_total);
        if (totalTime != null)
        {
            totalTime.setTextColor(iconColor);
        }

        final TextView trackText = (TextView)findViewById(R.id.track_text);
        if (trackText != null)
        {
            trackText.setTextColor(iconColor);
        }

        final TextView dateText = (TextView)findViewById(R.id.date_text);
        if (dateText != null)
        {
            dateText.setTextColor(iconColor);
        }
    }

    @Override
    protected void setContentView()
    {
        // Inflates R.layout.audio_episode_main.
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    @Override
    public String[] getParentClassNamesArray()
    {
        // Reads R.array.activity_000_classes.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() { return true; }

    /**
     * Delegates to the shared static helper with the key "material".
     */
    @Override
    protected boolean isParentReachable() { return navigationHelper.isReachable(this, "material"); }

    @Override
    protected boolean isDetailActivity() { return true; }

    @Override
    protected String getActivityTitleForAnalytics() { return getString(R.string.Podcast_1607889192_7046e4725e_activity_title); }

    @Override
    protected String getActivityTypeForAnalytics() { return "Podcast Episode"; }

    /**
     * Null or empty URIs never match, and neither does anything when no track is shown, because
     * getCurrentFile then returns "".
     */
    private boolean isCurrentFile(String fromUri)
    {
        return fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile());
    }

    /**
     * STOPPED and READY clear the text. Every other state shows the label CacheState.getLabel
     * gives for it.
     */
    private void setStatusText(CacheState state)
    {
        if (statusText == null)
        {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if (statusText != null)
        {
            if (state == CacheState.STOPPED || state == CacheState.READY)
            {
                statusText.setText("");
            }
            else
            {
                statusText.setText(state.getLabel(this));
            }
        }
    }

    private void setStatusMessage(String message)
    {
        if (statusText == null)
        {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if (statusText != null)
        {
            statusText.setText(message);
        }
    }

    /**
     * Uses the cache state unless it is NONE or the service is unbound, and then falls back to
     * defaultState. For example, a downloaded track that starts playing shows DOWNLOADED, while a
     * track with no cache entry shows PLAYING.
     */
    private CacheState cacheStatusOr(String file, CacheState defaultState)
    {
        CacheState state;
        if (cacheService != null)
        {
            state = cacheService.getState(file);
        }
        else
        {
            state = CacheState.NONE;
        }
        return state != CacheState.NONE ? state : defaultState;
    }

    /**
     * Forces the time text back to VISIBLE, because the last tick may have left it INVISIBLE.
     */
    private void stopBlinking()
    {
        if (blinker != null)
        {
            blinker.stop();
        }
        if (currentTimeText != null)
        {
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing until currentTimeText has been looked up. The text is made visible at once so
     * blinking starts from a shown state.
     */
    private void startBlinking()
    {
        if (blinker != null && currentTimeText != null)
        {
            blinker.start();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirrors the STATE_CHANGED branch of AudioServiceReceiver, so the two must change together.
     * The time text blinks while preparing, paused or stopped, and stays steady when playing.
     */
    private void syncPlaybackState()
    {
        // Without a bound service, the controls keep whatever they last showed.
        if (audioService == null) return;
        // The service's state is another track's: this one shows play, with the time blinking.
        if (!isThisTrackPlaying())
        {
            updatePlayPauseButtons(false);
            startBlinking();
            return;
        }

        // The buttons follow isPlaying. The branches below then set blinking, progress and status
        // from the finer playback state.
        updatePlayPauseButtons(audioService.isPlaying());

        AudioService.PlaybackState state = audioService.getState();
        if (state == AudioService.PlaybackState.Playing)
        {
            refreshSeekBar();

            stopBlinking();
            setStatusText(cacheStatusOr(getCurrentFile(), CacheState.PLAYING));
        }
        else if (state == AudioService.PlaybackState.Paused)
        {
            startBlinking();
            setStatusText(CacheState.PAUSED);
        }
        else if (state == AudioService.PlaybackState.Stopped)
        {
            // A stopped track has its bar and time text reset to 0.
            resetProgress();

            startBlinking();
            setStatusText(cacheStatusOr(getCurrentFile(), CacheState.STOPPED));
        }
        else if (state == AudioService.PlaybackState.Preparing)
        {
            startBlinking();
            if (playlist != null)
            {
                // If this track is about to play and downloadable but not in the cache, use the buffering status.
                AudioItem currentItem = playlist.getItem(trackIndex);
                if (currentItem != null &&
                        currentItem.isDownloadable() &&
                        (cacheService == null || !cacheService.isCached(currentItem.uri)))
                {
                    setStatusMessage(getString(R.string.buffering));
                }
            }
        }
    }

    /**
     * Re-finds the seek bar on every call, since onStop nulls the field. When the service has this
     * track prepared, the range, position and total time come from the service. Otherwise the
     * position saved in the cache is restored. The user seek listener is then installed and the
     * buttons are synced.
     */
    private void refreshSeekBar()
    {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        // With no service, it returns before the seek listener and buttons are set.
        // onServiceConnected calls this method again.
        if (seekBar == null || audioService == null) return;

        boolean currentTrack = playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                audioService.currentIndex == trackIndex;
        if (audioService.isPrepared() && currentTrack)
        {
            seekBar.setMax(audioService.getDuration());

            int position = audioService.getPosition();
            if (position > 0)
            {
                seekBar.setProgress(position);
                setCurrentTime(TimeFormatter.format(position));
            }
            else
            {
                seekBar.setProgress(0);
                setCurrentTime("0:00");
            }

            int duration = audioService.getDuration();
            // A duration of 0 or below shows 0:00.
            setTotalTime(duration > 0 ? TimeFormatter.format(duration) : "0:00");
            if (audioService.isPlaying())
            {
                // Starts the once-per-second progressUpdater loop.
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
        else
        {
            // No current media, restore the seek position from before.
            AudioItem currentItem = playlist != null ? playlist.getItem(trackIndex) : null;
            if (cacheService != null && currentItem != null)
            {
                int position = cacheService.getProgress(currentItem.uri);
                if (position > 0)
                {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
                else
                {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }
            else
            {
                // Only the bar is reset here. The time text keeps what it showed.
                seekBar.setProgress(0);
            }
        }

        // Handle changes from the seek bar.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Programmatic setProgress calls from progressUpdater and the receivers report
                // fromUser false and are ignored, so they never feed back into seeks or saved
                // progress.
                if (!fromUser || audioService == null) return;

                // Make sure we are seeking the right track.
                boolean currentTrack = playlist != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        audioService.currentIndex == trackIndex;
                // The service seeks only when it holds this track. Otherwise the new position is
                // only saved. For example, dragging to 60000 on a track that is not loaded stores
                // 60000, and playEpisode later sends that value from getSeekPosition as SEEK_TO.
                if (currentTrack)
                {
                    audioService.seekTo(progress);
                }

                // Update this anyway so the user knows where they are seeking.
                setCurrentTime(TimeFormatter.format(progress));

                // Update the cached progress position.
                if (cacheService != null)
                {
                    cacheService.setProgress(getCurrentFile(), progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });

        // The pause button shows only when the service is playing this very track.
        updatePlayPauseButtons(audioService.isPlaying() && currentTrack);
    }

    /**
     * Used when playback stops. It looks up the seek bar if onStop cleared it.
     */
    private void resetProgress()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }

        setCurrentTime("0:00");
    }

    /**
     * Exactly one of play and pause is visible. buttonsView gets the listener for the opposite
     * action, so a tap on it pauses while playing and plays otherwise.
     */
    private void updatePlayPauseButtons(boolean isPlaying)
    {
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (buttonsView == null)
        {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null)
        {
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        }

        if (playButton != null)
        {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }

        if (pauseButton != null)
        {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The service is started before binding so it keeps running after this screen unbinds. Once
     * bound, the seek bar is refreshed at once. Otherwise onServiceConnected does it when the bind
     * completes.
     */
    private void startAudioIntent(Intent intent)
    {
        startService(intent);
        if (!audioBound)
        {
            audioBindPending = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        else
        {
            refreshSeekBar();
        }
    }

    /**
     * Does nothing without a playlist or a valid trackIndex. Local or downloaded items and live
     * streams play at once. Downloadable, non-stream-only items need the cache service: they play
     * from the cache when cached, stream when the mode is STREAM, and are otherwise queued for
     * download.
     */
    private void playEpisode(PlayerType playerType)
    {
        // An invalid index, such as -1 when no track is shown, ends the call before anything is
        // sent.
        if (playlist == null || !playlist.isValidIndex(trackIndex)) return;

        // The playlist is handed to the service before the intent, so the TRACK_INDEX extra refers
        // to this list.
        if (audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setActive(true);
        }

        AudioItem item = playlist.getItem(trackIndex);
        if (item == null) return;

        // These items need no cache service and play immediately from the seek bar's position.
        if (item.isLocal() || item.isAsset() || item.isLiveStream())
        {
            Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            // The start position is saved in the cache too, so it survives until the service
            // reports positions of its own.
            int position = getSeekPosition();
            intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", position);
            if (cacheService != null)
            {
                cacheService.setProgress(item.uri, position);
            }
            setStatusText(CacheState.PLAYING);
            startAudioIntent(intent);
        }
        else
        {
            // Non-downloadable items that are not local or downloaded skip this whole branch.
            if (!item.isLiveStream() && item.isDownloadable())
            {
                if (cacheService != null)
                {
                    // Play if we already have it in local storage.
                    if (cacheService.isCached(item.uri))
                    {
                        Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                        intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                        int position = getSeekPosition();
                        intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", position);
                        cacheService.setProgress(item.uri, position);
                        // If we just tapped play again on the same song, it may still be loading.
                        if (audioService != null &&
                                isCurrentFile(audioService.getCurrentItem().uri) &&
                                audioService.isStreaming())
                        {
                            setStatusText(CacheState.STREAMING);
                        }
                        else
                        {
                            setStatusText(CacheState.PLAYING);
                        }
                        startAudioIntent(intent);
                    }
                    else if (playerType == PlayerType.STREAM)
                    {
                        Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                        intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                        int position = getSeekPosition();
                        intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", position);
                        cacheService.setProgress(item.uri, position);
                        // If we just tapped play again on the same song, it may still be downloading the stream.
                        if (audioService != null &&
                                isCurrentFile(audioService.getCurrentItem().uri) &&
                                audioService.isPlayingLocal())
                        {
                            setStatusText(CacheState.PLAYING);
                        }
                        else
                        {
                            setStatusText(CacheState.STREAMING);
                        }
                        startAudioIntent(intent);
                    }
                    else if (canDownload(item.uri))
                    {
                        // DownloadOnly
                        String fromUri = item.uri;
                        if (fromUri != null && fromUri.length() > 0)
                        {
                            if (StorageUtils.isExternalStorageAvailable())
                            {
                                cacheService.setProgress(item.uri, getSeekPosition());
                                // This passes true, unlike the false the download menu entries
                                // pass. A false return shows a toast.
                                if (!cacheService.queueDownload(fromUri, true))
                                {
                                    Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                }
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                else
                {
                    // Downloadable items cannot be played or queued without the cache service, so
                    // the user is told instead.
                    Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Looks up the view once and caches it. The blink timer works on the same field.
     */
    private void setCurrentTime(String text)
    {
        if (currentTimeText == null)
        {
            currentTimeText = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeText != null)
        {
            currentTimeText.setText(text);
        }
    }

    /**
     * Cached lazily like currentTimeText.
     */
    private void setTotalTime(String text)
    {
        if (totalTimeText == null)
        {
            totalTimeText = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeText != null)
        {
            totalTimeText.setText(text);
        }
    }

    /**
     * True whenever the service holds this playlist at trackIndex, whether it is playing, paused
     * or stopped. Callers that need actual playback also check isPlaying.
     */
    private boolean isThisTrackPlaying()
    {
        return audioService != null &&
                playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                audioService.currentIndex == trackIndex;
    }

    /**
     * True when the service holds this playlist at any index and in any state. Used by stop,
     * rewind, TRACK_CHANGED and the goto-track item.
     */
    private boolean isPlaylistPlaying()
    {
        return audioService != null &&
                playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * NONE when the cache service is not bound.
     */
    private CacheState getCacheStatus(String file)
    {
        if (cacheService != null)
        {
            return cacheService.getState(file);
        }
        return CacheState.NONE;
    }

    /**
     * Does nothing when there is no playlist or no item at the index, leaving trackIndex
     * unchanged. Otherwise it sets trackIndex, fills the text views, and then updates status,
     * progress, menus and playback state for the new track.
     */
    private void showTrack(int trackIndex)
    {
        if (playlist == null) return;

        AudioItem item = playlist.getItem(trackIndex);
        if (item == null) return;

        this.trackIndex = trackIndex;
        String title = item.title;
        String description = item.description;
        String pubDate = "";
        // A parsable date becomes a relative span at minute resolution with abbreviated month and
        // relative words. An unparsable one is shown raw, and an empty or missing date hides the
        // date view.
        if (item.date != null && item.date.length() > 0)
        {
            Date parsedDate = DateParser.parse(item.date);
            Date now = new Date();
            if (parsedDate != null)
            {
                pubDate = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            }
            else
            {
                // Show whatever we parsed.
                pubDate = item.date;
            }
        }

        TextView text;
        View line;

        text = (TextView)findViewById(R.id.title_text);
        if (text != null)
        {
            text.setText(title);
        }

        text = (TextView)findViewById(R.id.track_text);
        if (this.trackIndex != -1 && playlist != null)
        {
            // The index is zero-based, so trackIndex 0 in a playlist of 12 gives x_of_y the
            // arguments 1 and 12.
            String trackText = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
            if (text != null)
            {
                text.setText(trackText);
                text.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (text != null)
            {
                text.setVisibility(View.GONE);
            }
        }

        text = (TextView)findViewById(R.id.date_text);
        if (pubDate != null && pubDate.length() > 0)
        {
            if (text != null)
            {
                text.setText(pubDate);
                text.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (text != null)
            {
                text.setVisibility(View.GONE);
            }
        }

        text = (TextView)findViewById(R.id.description_text);
        if (text != null)
        {
            // Only a null description falls back to no_description. An empty string is shown as
            // is.
            text.setText(description != null ? description : getString(R.string.no_description));
        }

        text = (TextView)findViewById(R.id.artist_heading);
        line = findViewById(R.id.artist_line);
        TextView artistText = (TextView)findViewById(R.id.artist_text);
        // The heading, divider line and artist text are shown or hidden together, depending on
        // whether the artist is non-empty.
        String label = item.artist != null ? item.artist : "";

        if (label.length() > 0)
        {
            if (text != null)
            {
                text.setVisibility(View.VISIBLE);
            }
            if (line != null)
            {
                line.setVisibility(View.VISIBLE);
            }
            if (artistText != null)
            {
                artistText.setText(label);
                artistText.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (text != null)
            {
                text.setVisibility(View.GONE);
            }
            if (line != null)
            {
                line.setVisibility(View.GONE);
            }
            if (artistText != null)
            {
                artistText.setVisibility(View.GONE);
            }
        }

        updateStatusFor(item.uri);
        // The progress bar stays only while this URI is DOWNLOADING. PROGRESS broadcasts show it
        // again.
        if (getCacheStatus(item.uri) != CacheState.DOWNLOADING)
        {
            hideDownloadProgress();
        }

        // A known duration sets the seek bar range to duration * 1000. For example, 1800
        // seconds gives a max of 1800000.
        if (item.duration > 0)
        {
            setTotalTime(TimeFormatter.formatDuration(item.duration));

            if (getSeekBar() != null)
            {
                seekBar.setMax(item.duration * 1000);
            }
        }
        // Only a saved position above 0 moves the bar here. syncPlaybackState below may still
        // reset it if the service is stopped on this track.
        restoreSeekProgress(item.uri);

        // Menus are updated before syncPlaybackState so visibility reflects the new trackIndex.
        updateGotoItem();
        refreshMenuItems();
        syncPlaybackState();

        getActivityTitleForAnalytics();
        new StringBuilder("Podcast (").append(AppHelper.getActivityTitle(this, itemId)).append(")");
    }

    /**
     * Takes the manager's current playlist when none is held. It then shows the restored
     * trackIndex, or failing that the intent's TRACK_INDEX extra. Called from onStart, so a
     * trackIndex restored in onCreate is displayed here.
     */
    private void setupPlaylist()
    {
        // Setup or retrieve the playlist.
        if (playlist == null)
        {
            playlist = Podcast_1607889192_7046e4725e_PlaylistManager.getCurrentPlaylist();
        }

        if (playlist != null)
        {
            // Try to restore the track.
            if (trackIndex != -1)
            {
                showTrack(trackIndex);
            }
            else
            {
                Intent intent = getIntent();
                if (intent != null)
                {
                    int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (newTrackIndex != -1)
                    {
                        showTrack(newTrackIndex);
                    }
                }
            }
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The base class runs setContentView, so the views looked up below exist afterwards.
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1607889192_7046e4725e_activity_title);

        // Setup the player controls if we are using them.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.episode_controls);
            // With NO_ID, the inflated root keeps the id from its own layout rather than taking
            // the stub's.
            stub.setInflatedId(View.NO_ID);
            boolean showControls = stub.inflate() != null;
            if (!showControls)
            {
                stub.setVisibility(View.GONE);
            }
        }

        // Each control gets a click listener and is registered for the context menu, so a long
        // press opens onCreateContextMenu.
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }

        if (buttonsView == null)
        {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null)
        {
            registerForContextMenu(buttonsView);
        }

        if (itemId == -1)
        {
            itemId = AppHelper.getActivityIndex(this, "com.mivorio.dev22397.app142262.Podcast_1607889192_7046e4725e");
        }


        // During startup, check if there are arguments passed to the activity.
        if (savedInstanceState != null)
        {
            // The value comes from onSaveInstanceState and can be -1. A missing key would read as
            // 0.
            trackIndex = savedInstanceState.getInt(KEY_TRACK_INDEX);
            if (playlist != null && trackIndex != -1)
            {
                // Show the track that was being viewed during orientation change, etc.
                showTrack(trackIndex);
            }
        }

        if (playlist != null && trackIndex == -1)
        {
            Intent intent = this.getIntent();
            if (intent != null)
            {
                int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1607889192_7046e4725e_PlaylistManager.getCurrentPlaylist();
                showTrack(newTrackIndex);
            }
        }

        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();

        // Allow volume control
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Applies the theme colors first. onToolbarSwatchReady may later replace them with swatch
        // colors.
        applyThemeColor(-1);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }

    @Override
    public void onDestroy()
    {
        // Stops the blink timer so it does not keep running after the activity is destroyed.
        stopBlinking();
        super.onDestroy();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The playlist is set up before binding, so the connection callbacks find it when they
        // run.
        setupPlaylist();
        playMode = PodcastPreferences.getPlayerType(this);

        // The audio service is only bound here with the START action, not started.
        // startAudioIntent starts it when playback is requested.
        if (!audioBound && !audioBindPending)
        {
            // Bind to the audio service.
            audioBindPending = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is both started and bound. The flags keep a second onStart from
        // binding again before onStop.
        if (!cacheBound && !cacheBindPending)
        {
            // Start and bind to the audio cache service.
            cacheBindPending = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            // BIND_IMPORTANT is added to BIND_AUTO_CREATE for this binding only.
            bindService(intent, cacheConnection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
        }
        else if (cacheBound && cacheService != null)
        {
            // Let the service know what file we are viewing.
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.preload(FILENAME_AUDIO_CACHE_DATA);
        }

        // Listen for events from the audio service.
        if (audioReceiver == null)
        {
            // Five audio service actions. The null check keeps a receiver from being registered
            // twice, and onStop nulls it after unregistering.
            IntentFilter filterAudio = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
            filterAudio.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filterAudio.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
            filterAudio.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
            filterAudio.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
            filterAudio.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
            {
                broadcastManager.registerReceiver(audioReceiver, filterAudio);
            }
        }

        // Listen for broadcasts from the file downloader.
        if (downloadReceiver == null)
        {
            IntentFilter filterDownload = new IntentFilter("com.mivorio.dev22397.app142262.FileDownloader.broadcast.DOWNLOADED");
            filterDownload.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS");
            filterDownload.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED");
            filterDownload.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR");
            filterDownload.addCategory(Intent.CATEGORY_DEFAULT);
            downloadReceiver = new FileDownloaderReceiver();
            if (downloadReceiver != null)
            {
                broadcastManager.registerReceiver(downloadReceiver, filterDownload);
            }
        }

        // Listen for broadcasts from the audio cache.
        if (cacheReceiver == null)
        {
            IntentFilter filterAudioCache = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
            filterAudioCache.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
            filterAudioCache.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING");
            filterAudioCache.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
            filterAudioCache.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
            filterAudioCache.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
            filterAudioCache.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
            filterAudioCache.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
            filterAudioCache.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null)
            {
                broadcastManager.registerReceiver(cacheReceiver, filterAudioCache);
            }
        }

        // Setup controls to match the current playback state.
        refreshSeekBar();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        // Save track information, so if the screen is rotated, we can restore the metadata.
        savedInstanceState.putInt(KEY_TRACK_INDEX, trackIndex);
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
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Flush any cache that has been changed, but not yet saved.
        AudioCacheService.requestSave(this, cacheService);

        // Disconnect from the audio service.
        if (audioBound || audioBindPending)
        {
            // Unbinds whether or not the connection completed, then resets both flags so the next
            // onStart binds afresh.
            unbindService(audioConnection);
            audioBound = false;
            audioBindPending = false;
            audioService = null;
        }

        // Disconnect from the audio cache service.
        if (cacheBound || cacheBindPending)
        {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindPending = false;
            cacheService = null;
        }

        // Stop listening for broadcasts from the audio service.
        if (audioReceiver != null)
        {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        // Stop listening for download status changes.
        if (downloadReceiver != null)
        {
            broadcastManager.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }

        // Stop listening for audio cache changes.
        if (cacheReceiver != null)
        {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // Views are looked up again after the next start.
        statusText = null;
        seekBar = null;
    }

    @Override
    protected void onToolbarSwatchReady(int bgSwatch, int titleSwatch)
    {
        // A background swatch of -1 leaves the layout's own backgrounds in place. The title swatch
        // goes to applyThemeColor, where -1 again means the theme color.
        if (bgSwatch != -1)
        {
            toolbarColor = bgSwatch;
            LinearLayout music_controls = (LinearLayout)findViewById(R.id.music_controls);
            if (music_controls != null)
            {
                music_controls.setBackgroundColor(toolbarColor);
            }

            LinearLayout header = (LinearLayout)findViewById(R.id.episode_header);
            if (header != null)
            {
                header.setBackgroundColor(toolbarColor);
            }
        }

        applyThemeColor(titleSwatch);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        if (intent != null)
        {
            // Stored so later getIntent calls, such as in setupPlaylist, see the new extras.
            setIntent(intent);

            // When a new intent is received, point to the most current playlist.
            Playlist latestPlaylist = Podcast_1607889192_7046e4725e_PlaylistManager.getCurrentPlaylist();
            // The current playlist is kept when the manager has none.
            if (latestPlaylist != null)
            {
                playlist = latestPlaylist;
            }

            int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (newTrackIndex != -1)
            {
                showTrack(newTrackIndex);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // Cached so refreshMenuItems and updateGotoItem can change visibility outside a menu
        // callback.
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (showShareItem)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null)
                {
                    int iconResId = R.drawable.ic_share_black_24dp;
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(iconResId);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        // Passes true to the base class's three-argument overload.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Each id handled here returns true. Other ids go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent intent;
        switch (item.getItemId())
        {
            case R.id.goto_current_track:
                // Jumps to the playlist's current index. An index of -1 shows a toast instead.
                if (playlist != null)
                {
                    int currentIndex = playlist.getCurrentIndex();
                    if (currentIndex != -1)
                    {
                        showTrack(currentIndex);
                    }
                    else
                    {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return true;

            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                return true;

            case R.id.share:
            {
                String shareText = "";

                // The screen title is shared when no item exists at trackIndex.
                String title = getTitle().toString();

                // Attach the current track information.
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null)
                    {
                        shareText = audioItem.title;
                        String artist = audioItem.artist;
                        String album = audioItem.album;
                        String pubDate = audioItem.date;
                        boolean addArtist = artist != null && artist.length() > 0;
                        boolean addAlbum = album != null && album.length() > 0;
                        boolean addPubDate = pubDate != null && pubDate.length() > 0;

                        // Artist, album and a parsable date are joined with commas inside
                        // parentheses. For example, title "Ep 5" with artist "Ann" and album
                        // "Talks" gives "Ep 5 (Ann, Talks)", followed by a space and the item's
                        // URI.
                        if (addArtist || addAlbum || addPubDate)
                        {
                            shareText += " (";

                            if (addArtist)
                            {
                                shareText += artist;
                                if (addAlbum)
                                {
                                    shareText += ", " + album;
                                }
                                if (addPubDate)
                                {
                                    Date time = DateParser.parse(pubDate);
                                    if (time != null)
                                    {
                                        shareText += ", " + DateUtils.formatDateTime(this, time.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            }
                            else if (addAlbum)
                            {
                                shareText += album;
                                if (addPubDate)
                                {
                                    Date time = DateParser.parse(pubDate);
                                    if (time != null)
                                    {
                                        shareText += ", " + DateUtils.formatDateTime(this, time.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            }
                            else if (addPubDate)
                            {
                                Date time = DateParser.parse(pubDate);
                                if (time != null)
                                {
                                    shareText += DateUtils.formatDateTime(this, time.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                            }

                            shareText += ")";
                        }

                        // Add the direct link to the file.
                        shareText += " " + audioItem.uri;

                        // The item's text replaces the screen title, which is shared when no
                        // item exists at trackIndex.
                        title = shareText;
                    }
                }

                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The text is wrapped by the listening_to string before it is sent as plain text.
                intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
                startActivity(intent);
                return true;
            }

            case R.id.stop:
                // Stops the service whenever it holds this playlist, even if it is on another
                // track of it.
                if (isPlaylistPlaying())
                {
                    Intent stopIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(stopIntent);
                }
                return true;

            case R.id.rewind:
                // Make sure this is the right track.
                if (isPlaylistPlaying())
                {
                    // The service is rewound only when it holds this screen's track; the saved
                    // position and the seek bar are this screen's track's.
                    if (isThisTrackPlaying())
                    {
                        audioService.seekTo(0);
                    }
                    if (cacheService != null)
                    {
                        cacheService.setProgress(getCurrentFile(), 0);
                    }
                    if (getSeekBar() != null)
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;

            // Without a bound cache service, the same request goes as a DOWNLOAD intent with
            // AUTOPLAY false, which starts the service.
            case R.id.download:
                if (cacheService != null)
                {
                    cacheService.queueDownload(getCurrentFile(), false);
                }
                else
                {
                    intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;

            case R.id.cancel_download:
                // Unlike download and delete, there is no intent fallback when the cache service
                // is unbound.
                if (cacheService != null)
                {
                    cacheService.cancelDownload(getCurrentFile());
                }
                return true;

            case R.id.delete:
                if (cacheService != null)
                {
                    cacheService.deleteCache(getCurrentFile());
                }
                else
                {
                    intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // Exit.
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // Builds the long-press menu from ids 11 to 19. addMenuItem skips ids already present, so
        // repeated requests do not duplicate entries.
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu == null) return;

        menu.setHeaderTitle(R.string.audio_context_menu_title);
        // Only the header title is set when the cache service or the playlist is missing.
        if (cacheService == null || playlist == null) return;

        AudioItem currentItem = playlist.getItem(trackIndex);

        // User should not need to download or stream when the track is already local.
        boolean needsCache = currentItem != null &&
                currentItem.isDownloadable() &&
                !cacheService.isCached(getCurrentFile());
        if (needsCache)
        {
            if (downloadEnabled &&
                canDownload(getCurrentFile()))
            {
                addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                addMenuItem(menu, 12, R.string.audio_context_menu_download);
            }
            if (isQueuedOrDownloading(getCurrentFile()))
            {
                addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
            }

            String fromUri = getCurrentFile();
            boolean canStream = false;
            if (cacheService != null)
            {
                CacheState cacheState = cacheService.getState(fromUri);
                // Streaming is offered only when the cache state is none of these five. For
                // example, a QUEUED or NONE track can stream, but a DOWNLOADING one cannot.
                canStream = cacheState != CacheState.STREAMING &&
                        cacheState != CacheState.DOWNLOADING &&
                        cacheState != CacheState.DOWNLOADED &&
                        cacheState != CacheState.PLAYING &&
                        cacheState != CacheState.PAUSED;
            }

            if (canStream)
            {
                addMenuItem(menu, 14, R.string.audio_context_menu_stream);
            }
            if (isThisTrackPlaying() && audioService.isPlaying())
            {
                addMenuItem(menu, 16, R.string.audio_context_menu_pause);
            }
            if (isThisTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()))
            {
                addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            }
        }
        else
        {
            // isThisTrackPlaying is false without a service, so this branch always adds play.
            if (audioService == null)
            {
                if (!(isThisTrackPlaying() && audioService.isPlaying()))
                {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
            }
            else
            {
                if (!(isThisTrackPlaying() && audioService.isPlaying()))
                {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
                if (isThisTrackPlaying() && audioService.isPlaying())
                {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isThisTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()))
                {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            }
        }

        // Rewind appears only when the bar is past 0.
        if (seekBar != null && seekBar.getProgress() > 0)
        {
            addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
        }

        // Delete depends only on the file being cached, not on whether the item is downloadable.
        if (cacheService.isCached(getCurrentFile()))
        {
            addMenuItem(menu, 19, R.string.audio_context_menu_delete);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Play, stream and download-and-play break to the shared ending. The other handled ids
        // return true directly, and unknown ids go to the base class.
        switch (item.getItemId())
        {
            case 15:
                playEpisode(playMode);
                break;
            case 11:
            {
                if (playlist == null) return true;

                AudioItem itemInfo = playlist.getItem(trackIndex);
                if (itemInfo == null) return true;

                // Download the file and play once it is ready.
                int requestCode = RequestCodes.next();
                // Each request gets a fresh id from RequestCodes for its pending intent.
                PendingIntent playPendingIntent = Podcast_1607889192_7046e4725e.createPlayPendingIntent(this, playlist, trackIndex, itemInfo.title, requestCode);
                // With a bound service, the download is queued with the pending intent so playback
                // can follow it. Otherwise the same request goes as a DOWNLOAD intent carrying
                // AUTOPLAY true and the pending intent.
                if (cacheService != null)
                {
                    cacheService.queueDownloadWithOptions(getCurrentFile(), false, true, playPendingIntent);
                }
                else
                {
                    Intent queueIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    queueIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                    queueIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                    queueIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", playPendingIntent);
                    startService(queueIntent);
                }
                break;
            }
            case 12:
            {
                // Just download the file.
                if (cacheService != null)
                {
                    cacheService.queueDownload(getCurrentFile(), false);
                }
                else
                {
                    Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            }
            case 13:
            {
                if (cacheService != null)
                {
                    cacheService.cancelDownload(getCurrentFile());
                }
                return true;
            }
            case 14:
                playEpisode(PlayerType.STREAM);
                break;
            case 16:
                // Also checked in pausePlayback, which requires the same match.
                if (isThisTrackPlaying())
                {
                    pausePlayback();
                }
                return true;

            case 17:
                if (isPlaylistPlaying())
                {
                    Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;

            case 18:
                // Make sure this is the right track.
                if (isPlaylistPlaying())
                {
                    if (isThisTrackPlaying())
                    {
                        audioService.seekTo(0);
                    }
                    if (cacheService != null)
                    {
                        cacheService.setProgress(getCurrentFile(), 0);
                    }
                    if (getSeekBar() != null)
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;

            case 19:
            {
                if (cacheService != null)
                {
                    cacheService.deleteCache(getCurrentFile());
                }
                else
                {
                    Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
                return true;
            }
            default:
                return super.onContextItemSelected(item);
        }

        getActivityTitleForAnalytics();
        return true;
    }

    // Menu helper functions
    private boolean canDownload(String fromUri)
    {
        if (cacheService == null) return false;

        CacheState state = cacheService.getState(fromUri);
        return state != CacheState.QUEUED &&
                state != CacheState.DOWNLOADING &&
                state != CacheState.DOWNLOADED &&
                state != CacheState.PLAYING;
    }

    /**
     * The item shows when the service holds this playlist and the playlist's current index differs
     * from trackIndex. The menu is invalidated only when visibility actually changes.
     */
    private void updateGotoItem()
    {
        if (gotoTrackItem == null) return;

        boolean isVisible = gotoTrackItem.isVisible();
        boolean shouldBeVisible = audioService != null &&
                trackIndex != -1 &&
                isPlaylistPlaying() &&
                !isOnCurrentTrack();
        if (isVisible != shouldBeVisible)
        {
            gotoTrackItem.setVisible(shouldBeVisible);
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Recomputes download, cancel and delete visibility and invalidates the menu once if any of
     * them changed. Without the cache service or a playlist, all three are hidden.
     */
    private void refreshMenuItems()
    {
        boolean shouldRefreshMenuItems = false;

        if (cacheService == null || playlist == null)
        {
            if (downloadItem != null && downloadItem.isVisible())
            {
                downloadItem.setVisible(false);
                shouldRefreshMenuItems = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
            {
                cancelDownloadItem.setVisible(false);
                shouldRefreshMenuItems = true;
            }
            if (deleteItem != null && deleteItem.isVisible())
            {
                deleteItem.setVisible(false);
                shouldRefreshMenuItems = true;
            }
        }
        else
        {
            boolean visible;
            String fromUri = getCurrentFile();
            AudioItem currentItem = playlist.getItem(trackIndex);
            // Same rule as in onCreateContextMenu: downloadable and not yet cached.
            boolean needsCache = currentItem != null &&
                    currentItem.isDownloadable() &&
                    !cacheService.isCached(fromUri);

            if (downloadItem != null)
            {
                visible = downloadItem.isVisible();
                boolean shouldBeVisible = needsCache && canDownload(fromUri);
                if (visible != shouldBeVisible)
                {
                    shouldRefreshMenuItems = true;
                    downloadItem.setVisible(shouldBeVisible);
                }
            }

            if (cancelDownloadItem != null)
            {
                visible = cancelDownloadItem.isVisible();
                boolean shouldBeVisible = needsCache && isQueuedOrDownloading(fromUri);
                if (visible != shouldBeVisible)
                {
                    shouldRefreshMenuItems = true;
                    cancelDownloadItem.setVisible(shouldBeVisible);
                }
            }

            if (deleteItem != null)
            {
                visible = deleteItem.isVisible();
                // Delete shows only for a downloadable item whose file is cached.
                boolean shouldBeVisible = currentItem != null && currentItem.isDownloadable() && cacheService.isCached(getCurrentFile());
                if (visible != shouldBeVisible)
                {
                    shouldRefreshMenuItems = true;
                    deleteItem.setVisible(shouldBeVisible);
                }
            }
        }
        if (shouldRefreshMenuItems)
        {
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Control the visibility of the goto track menu.
        if (gotoTrackItem != null)
        {
            // The item also stays hidden when the playlist has no current index (-1).
            if (playlist != null &&
                audioService != null)
            {
                boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrackIndex = playlist.getCurrentIndex();
                gotoTrackItem.setVisible(playlistPlaying &&
                        currentTrackIndex != -1 &&
                        currentTrackIndex != trackIndex);
            }
            else
            {
                gotoTrackItem.setVisible(false);
            }
        }

        // Repeats refreshMenuItems' rules, plus the downloadEnabled check, each time the menu is
        // prepared.
        if (downloadEnabled && cacheService != null && playlist != null)
        {
            String fromUri = getCurrentFile();
            AudioItem itemInfo = playlist.getItem(trackIndex);
            boolean needsCache = itemInfo != null &&
                    itemInfo.isDownloadable() &&
                    !cacheService.isCached(fromUri);

            if (downloadItem != null)
            {
                downloadItem.setVisible(needsCache && canDownload(fromUri));
            }

            if (cancelDownloadItem != null)
            {
                cancelDownloadItem.setVisible(needsCache && isQueuedOrDownloading(fromUri));
            }

            if (deleteItem != null)
            {
                deleteItem.setVisible(itemInfo != null && itemInfo.isDownloadable() && cacheService.isCached(getCurrentFile()));
            }
        }
        else
        {
            if (downloadItem != null)
            {
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null)
            {
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null)
            {
                deleteItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Looks up the progress bar once and hides it if present.
     */
    private void hideDownloadProgress()
    {
        if (downloadProgress == null)
        {
            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
        }
        if (downloadProgress != null)
        {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Only a position above 0 is applied. A zero or missing entry leaves the bar where it was.
     */
    private void restoreSeekProgress(String fromUri)
    {
        if (cacheService == null) return;

        // Restore the seek position for this track if one exists.
        int position = cacheService.getProgress(fromUri);
        if (position > 0 && getSeekBar() != null)
        {
            seekBar.setProgress(position);
            setCurrentTime(TimeFormatter.format(position));
        }
    }

    /**
     * Does nothing without the cache service, so the status text keeps its old value.
     */
    private void updateStatusFor(String fromUri)
    {
        if (cacheService == null) return;

        setStatusText(cacheService.getState(fromUri));
    }

    /**
     * Every branch except LOADED acts only when the broadcast's URI equals the viewed track's, so
     * events for other episodes are ignored.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            // LOADED is matched by file name instead, and refreshes the menus once either cache
            // file has loaded.
            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action))
            {
                String filename = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
                if (filename != null &&
                        (
                                filename.equals("audio_cache.dat") ||
                                        filename.equals(FILENAME_AUDIO_CACHE_DATA)
                        ))
                {
                    refreshMenuItems();
                }
            }
            else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentFile()))
                {
                    refreshMenuItems();
                }
            }
            else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
            {
                // The file is marked DOWNLOADED in the cache, keeping the live position when the
                // service holds this track. For example, at position 95000 setProgressAndState
                // receives 95000. Otherwise only the state is set.
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentFile()))
                {
                    hideDownloadProgress();
                    refreshMenuItems();
                    setStatusText(CacheState.DOWNLOADED);

                    // Store the new state, keeping the playback position if one is known.
                    if (fromUri != null)
                    {
                        if (cacheService != null && playlist != null)
                        {
                            int position = -1;
                            if (isThisTrackPlaying())
                            {
                                position = audioService.getPosition();
                            }
                            if (position != -1)
                            {
                                cacheService.setProgressAndState(fromUri, position, CacheState.DOWNLOADED);
                            }
                            else
                            {
                                cacheService.setState(fromUri, CacheState.DOWNLOADED);
                            }
                        }
                    }
                }
            }
            else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentFile()))
                {
                    // The deleted message shows for 4500 ms. The posted runnable then shows
                    // PLAYING or PAUSED from the service, or the cache state, and refreshes the
                    // menus.
                    setStatusMessage(context.getString(R.string.status_deleted));

                    if (handler != null)
                    {
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (audioService != null)
                                {
                                    if (audioService.isPlaying())
                                    {
                                        setStatusText(CacheState.PLAYING);
                                    }
                                    else if (audioService.isPaused())
                                    {
                                        setStatusText(CacheState.PAUSED);
                                    }
                                    else if (cacheService != null)
                                    {
                                        setStatusText(cacheService.getState(getCurrentFile()));
                                    }
                                }
                                else if (cacheService != null)
                                {
                                    setStatusText(cacheService.getState(getCurrentFile()));
                                }
                                refreshMenuItems();
                            }
                        }, 4500);
                    }
                    Toast.makeText(Podcast_1607889192_7046e4725e_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
            else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentFile()))
                {
                    // Shows CANCELLED without hiding the progress bar. The downloader's own
                    // CANCELLED broadcast hides it.
                    setStatusText(CacheState.CANCELLED);
                    refreshMenuItems();
                }
            }
            else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentFile()))
                {
                    // A non-empty error message is shown through the error_message format.
                    // Otherwise the ERROR label is used.
                    String message = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0)
                    {
                        setStatusMessage(context.getString(R.string.error_message, message));
                    }
                    else
                    {
                        setStatusText(CacheState.ERROR);
                    }
                    refreshMenuItems();
                }
            }
            else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action))
            {
                // Matched by the FILE extra rather than FROM_URI. STATUS must be the exact name of
                // a CacheState constant, because valueOf is used.
                String file = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
                if (file != null && file.length() > 0 &&
                        file.equals(getCurrentFile()))
                {
                    String status = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATUS");
                    if (status != null)
                    {
                        CacheState state = CacheState.valueOf(status);
                        setStatusText(state);
                        refreshMenuItems();
                    }
                }
            }
        }
    }

    /**
     * Shows byte progress and hides the progress bar on cancel or error, but only for the viewed
     * track's URI.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentFile()))
                {
                    // Byte counts are longs and pass through TimeFormatter.toProgressValue before
                    // reaching the int-based ProgressBar, which hides once progress reaches max. A
                    // TOTAL_BYTES of 0 or less shows only the bytes received.
                    long position = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.PROGRESS_BYTES", 0);
                    long length = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.TOTAL_BYTES", 0);
                    if (length > 0)
                    {
                        setStatusMessage(TimeFormatter.formatProgress(context, position, length, context.getString(R.string.downloading_x_of_y_bytesize)));
                        int progress = TimeFormatter.toProgressValue(position);
                        int max = TimeFormatter.toProgressValue(length);
                        if (downloadProgress == null)
                        {
                            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
                        }
                        if (downloadProgress != null)
                        {
                            downloadProgress.setMax(max);
                            downloadProgress.setProgress(progress);
                            // The bar hides once progress reaches max. For example, 500 of 500
                            // gives equal values, so it becomes GONE.
                            downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
                        }
                    }
                    else
                    {
                        setStatusMessage(TimeFormatter.formatProgress(context, position, context.getString(R.string.downloading_x_bytesize)));
                    }
                    refreshMenuItems();
                }
            }
            else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentFile()))
                {
                    setStatusText(CacheState.CANCELLED);
                    hideDownloadProgress();
                    refreshMenuItems();
                }
            }
            else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentFile()))
                {
                    String message = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0)
                    {
                        setStatusMessage(context.getString(R.string.error_message, message));
                    }
                    else
                    {
                        setStatusText(CacheState.ERROR);
                    }
                    hideDownloadProgress();
                    refreshMenuItems();
                }
            }
        }
    }

    /**
     * Keeps the controls in step with playback events from the audio service.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
                AudioItem item = (AudioItem)intent.getParcelableExtra("com.mivorio.dev22397.app142262.extra.CURRENT_ITEM");
                // Acts only for player type 2 when the playlist's current index is trackIndex and
                // the broadcast item matches the playlist's current item. Any other state change,
                // including from another track, sets this screen back to idle with play shown and
                // the time blinking.
                if (playerType == 2 && playlist != null &&
                        item != null && playlist.getCurrentIndex() == trackIndex &&
                        item.isSameAs(playlist.getCurrentItem()))
                {
                    final AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                    updatePlayPauseButtons(playbackState == AudioService.PlaybackState.Playing);

                    if (playbackState == AudioService.PlaybackState.Playing)
                    {
                        refreshSeekBar();

                        stopBlinking();
                        setStatusText(cacheStatusOr(getCurrentFile(), CacheState.PLAYING));
                    }
                    else if (playbackState == AudioService.PlaybackState.Paused)
                    {
                        startBlinking();
                        setStatusText(CacheState.PAUSED);
                    }
                    else if (playbackState == AudioService.PlaybackState.Stopped)
                    {
                        resetProgress();

                        startBlinking();
                        setStatusText(cacheStatusOr(getCurrentFile(), CacheState.STOPPED));
                    }
                    else if (playbackState == AudioService.PlaybackState.Preparing)
                    {
                        startBlinking();
                        if (playlist != null)
                        {
                            // If this track is about to play and downloadable but not in the cache, use the buffering status.
                            AudioItem currentItem = playlist.getItem(trackIndex);
                            if (currentItem != null &&
                                    currentItem.isDownloadable() &&
                                    (cacheService == null || !cacheService.isCached(currentItem.uri)))
                            {
                                setStatusMessage(getString(R.string.buffering));
                            }
                        }
                    }

                    // When a track is playing, the goto track menu item may need to change.
                    if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing)
                    {
                        updateGotoItem();
                    }
                }
                else
                {
                    resetProgress();
                    updatePlayPauseButtons(false);
                    startBlinking();
                }
            }
            else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action))
            {
                // Matched by file, not index. The position is shown and also saved in the cache,
                // so it can be restored later.
                String file = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
                if (isCurrentFile(file))
                {
                    int position = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null)
                    {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    }

                    // Update the cached progress position.
                    if (cacheService != null)
                    {
                        cacheService.setProgress(file, position);
                    }
                }
            }
            else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                // Nothing to update.
            }
            else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action))
            {
                // The screen follows the service to its new track only when the service holds this
                // playlist. showTrack ignores an index with no item.
                int value = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", -1);
                if (value != trackIndex && isPlaylistPlaying())
                {
                    showTrack(value);
                }
            }
            else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action))
            {
                // The ERROR label is shown only while the service is bound.
                if (audioService != null)
                {
                    setStatusText(CacheState.ERROR);
                }
            }
        }
    }
}
