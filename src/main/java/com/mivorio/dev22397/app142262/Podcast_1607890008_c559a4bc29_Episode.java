/*
 * Shows one episode of a podcast playlist with play and pause controls, a seek bar, a status line
 * and download, delete and share actions. onStart binds AudioService and AudioCacheService and
 * registers three local receivers, and onStop undoes all of it, so the service references are null
 * outside that window and until each connection callback fires. Every method guards against those
 * nulls. Most checks ask whether the service holds this screen's playlist (isSamePlaylist) and
 * whether its current index equals trackIndex, which together mean this episode is the one loaded.
 * Receiver callbacks and the connection callbacks drive the view updates through showTrack,
 * setupSeekBar, syncPlaybackState, showCacheStatus and updateMenuItems.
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

import com.mivorio.dev22397.app142262.AudioService.PlaybackState;
import com.mivorio.dev22397.app142262.CacheItem.CacheState;

import java.util.Date;

/**
 * Overrides the MivorioActivity hooks for the toolbar, parent lookup, analytics titles and content
 * view. Playback state is never stored here; it is read back from the bound AudioService whenever
 * a callback or broadcast arrives.
 */
public class Podcast_1607890008_c559a4bc29_Episode extends MivorioActivity {
    /**
     * -1 means not resolved yet. onCreate looks it up once through AppHelper, and showTrack reads
     * it when building the activity title.
     */
    int activityIndex = -1;

    /**
     * Static, so one value covers every instance. It gates the download, cancel and delete options
     * menu items in onPrepareOptionsMenu and the two Download entries of the context menu, but
     * updateMenuItems does not read it.
     */
    private static boolean downloadsEnabled = true;
    /**
     * Index into playlist of the episode on screen, or -1 for none. Only showTrack sets it, and
     * only after playlist.getItem returned an item. It is saved under "Track" and compared with
     * audioService.currentIndex and playlist.getCurrentIndex throughout.
     */
    private int trackIndex = -1;
    /**
     * When true, onCreateOptionsMenu pins the share item to the action bar with its own icon; when
     * false the item is removed from the menu.
     */
    private boolean shareEnabled = true;
    /**
     * Set only when onToolbarSwatchReady receives a colour other than -1; that colour also paints
     * the controls row and the header.
     */
    private int toolbarColor;
    /**
     * applyTint replaces this. When applyTint(-1) finds no toolbar theme, this starting value is
     * the one left in place.
     */
    private int tintColor = 0xDFffffff; // 87% alpha white.

    /**
     * Comes from the playlist manager in onStart, onNewIntent or onCreate. When the audio service
     * already holds an equal playlist, onServiceConnected swaps in the service's own instance so
     * both sides read the same current index and state.
     */
    private Playlist playlist;
    /**
     * Becomes true only in onServiceConnected after the service reference resolved, and false
     * again on disconnect or in onStop.
     */
    private boolean audioServiceBound;
    /**
     * Set before each bindService call so a second onStart or launchAudioService does not bind
     * again. It is not cleared on connect; onStop clears it and unbinds if either flag is set.
     */
    private boolean audioBindPending;
    /**
     * Set in onServiceConnected even when the service reference resolves to null, so onStop still
     * unbinds.
     */
    private boolean cacheBound;
    /**
     * Set before the cache bindService call in onStart, which keeps that call from repeating;
     * onStop clears it.
     */
    private boolean cacheBindPending;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected or onStop; each use is
     * preceded by a null check or a helper that performs one.
     */
    private AudioService audioService;
    /**
     * Same lifetime as audioService but for the cache; methods fall back to startService intents
     * or hide menu items when it is null.
     */
    private AudioCacheService cacheService;
    /**
     * Non-null only while registered, from onStart to onStop; the null check in onStart keeps it
     * from being registered twice.
     */
    private AudioServiceReceiver audioReceiver;
    private AudioCacheServiceReceiver cacheReceiver;

    /**
     * Listens for the downloader's progress, cancel and error broadcasts for the episode on
     * screen.
     */
    private FileDownloaderReceiver downloadReceiver;
    /**
     * Taken once in onCreate; all three receivers are registered and unregistered through it, so
     * they only see broadcasts sent inside this app process.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * The four menu item fields stay null until onCreateOptionsMenu runs, and the update methods
     * skip any that are still null.
     */
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * Looked up lazily by the show methods; onStop clears it, so the next use finds it again.
     */
    private TextView statusText;
    /**
     * Looked up lazily by hideDownloadProgress and the progress receiver.
     */
    private ProgressBar downloadProgress;
    /**
     * Its values use the same units as audioService.getPosition and cacheService.getProgress.
     * onStop clears it and getSeekBar or setupSeekBar looks it up again.
     */
    private SeekBar seekBar;
    /**
     * Also the view that the blink timer shows and hides while playback is paused.
     */
    private TextView currentTimeText;
    private TextView totalTimeText;

    /**
     * The three control views are looked up lazily and may be absent from the layout; each use
     * checks for null.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * The whole play and pause area; its click listener is swapped between play and pause by
     * updatePlayPauseButtons.
     */
    private View buttonsView;

    /**
     * Replaced on every onStart from PodcastPreferences. Any value other than STREAM makes
     * playTrack queue a download for a downloadable episode that is not cached, instead of
     * streaming it.
     */
    private PlayerType playMode = PlayerType.STREAM;

    /**
     * Created with the activity on the main thread, so runnables posted from the deleted-file
     * branch touch views on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * One instance each of the two listeners, reused so buttonsView can be switched between them
     * without new allocations.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();

    /**
     * Flipped after every blink tick: a tick shows currentTimeText when this is true and hides it
     * when false, then inverts it, so the time text alternates on each tick.
     */
    private boolean titleVisible;
    /**
     * The tick does nothing until currentTimeText has been looked up, and startBlink and stopBlink
     * are the only places the timer is started or stopped.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {

        @Override
        public void run() {
            if (currentTimeText != null) {
                currentTimeText.setVisibility(titleVisible ? View.VISIBLE : View.INVISIBLE);
                titleVisible = !titleVisible;
            }
        }
    });

    /**
     * Binding callback for AudioService: on connect it aligns the service's playlist with this
     * screen's and refreshes the controls; on disconnect it drops the reference.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // If the binder's serviceReference yields null the method returns at once, leaving
            // audioServiceBound false and the controls untouched.
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            if (audioService == null)
                return;

            // Set before setupSeekBar, which depends on audioService being non-null.
            audioServiceBound = true;

            // Set up the play controls.
            setupSeekBar();

            // If there's a playlist, set it.
            if (playlist != null) {
                // Four cases: the service has a non-empty equal playlist, so we adopt its
                // instance; it has a different one that is idle, so we hand ours over; it has a
                // different one that is Preparing, Playing or Paused, so we leave it; it has none
                // or an empty one, so we hand ours over.
                Playlist existingPlaylist = audioService.getPlaylist();
                if ((existingPlaylist != null) && (existingPlaylist.size() != 0)) {
                    if (playlist.isSamePlaylist(existingPlaylist)) {
                        // If this playlist was being used by the service, resync our objects.
                        playlist = existingPlaylist;
                    } else {
                        // If we're already playing something, don't stomp on another playlist.
                        PlaybackState state = existingPlaylist.state;
                        // Stopped or any other state means the other playlist is not active, so
                        // replacing it does not cut off audio.
                        if ((state != PlaybackState.Preparing) && (state != PlaybackState.Playing)
                                && (state != PlaybackState.Paused)) {
                            // Tell the audio service about the playlist.
                            audioService.setPlaylist(playlist);
                            // The value 2 marks the playlist as set by this kind of screen; the
                            // same value is sent in PLAYER_TYPE extras and checked when joining a
                            // playlist and when accepting STATE_CHANGED broadcasts.
                            audioService.playerType = 2;
                        }
                    }
                } else {
                    // If not, we'll set it ourselves.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }

                // The options menu depends on the playlist, so invalidate it.
                supportInvalidateOptionsMenu();

                // Paused on the very track this screen shows: start the blink, as a pause does.
                if ((audioService != null) && (playlist.getCurrentIndex() == trackIndex)
                        && (audioService.state == PlaybackState.Paused)) {
                    // Index equality alone is not enough here: the item on this side must also
                    // match the service's current item before the paused display starts blinking.
                    AudioItem currentItem = playlist.getCurrentItem();
                    if ((currentItem != null) && currentItem.isSameAs(audioService.getCurrentItem()))
                        startBlink();
                }
            } else {
                // If the audio service has been running, we may already have a playlist we can join.
                Playlist existingPlaylist = audioService.getPlaylist();
                if ((existingPlaylist != null) && (existingPlaylist.size() > 0) && (audioService.getPlayerType() == 2)) {
                    String className = Podcast_1607890008_c559a4bc29_Episode.this.getClass().getName();
                    if (className.equals(existingPlaylist.className) || (className.contains(existingPlaylist.classNameFragment))) {
                        playlist = existingPlaylist;
                        // Shows whatever track the service is on, which also sets trackIndex.
                        showTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The flag and the reference go together, so the rest of the class only needs to check
            // audioService for null.
            audioServiceBound = false;
            audioService = null;
        }

    };

    /**
     * Binding callback for AudioCacheService: on connect it starts the cache file loads and shows
     * this episode's stored status and position.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
            cacheBound = true;
            if (cacheService != null) {
                // The two file names passed here are the only ones for which a LOADED broadcast
                // refreshes the menu items.
                cacheService.setCurrentFile("audio_cache.dat");
                // Begin preloading the cache queue list.
                cacheService.preload("Podcast_1607890008_c559a4bc29_cache.dat");

                // Display status of current track, if possible.
                if (playlist != null) {
                    // Stored progress is restored only when the service is not on this track; when
                    // it is, the seek bar follows the live position instead.
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        refreshStatus(item.uri);
                        boolean isPlaying = (audioService != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.currentIndex == trackIndex);
                        if (!isPlaying)
                            restoreSeekProgress(item.uri);
                    }

                    // The menu items depend on the cache state that just became readable.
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
     * Polls the service once per second and mirrors the position on the seek bar and current time
     * text while this episode is the one loaded.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if (seekBar == null)
                return;

            // Paused still gets one update so the bar shows the exact position where playback
            // stopped.
            if ((audioService != null) && (audioService.isPlaying() || audioService.isPaused())) {
                boolean isPlaying = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex);
                if (isPlaying) {
                    int progress = audioService.getPosition();
                    // A position of 0 or less is shown as 0:00.
                    if (progress > 0) {
                        seekBar.setProgress(progress);
                        setCurrentTime(TimeFormatter.format(progress));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }

                // Reposts itself only while playing, so pausing or stopping ends the loop;
                // setupSeekBar posts it again when playback resumes.
                if (audioService.isPlaying())
                    seekBar.postDelayed(this, 1000);
            }
        }

    };

    /**
     * Starts the episode on screen using the current playMode preference.
     */
    final class PlayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            playTrack(playMode);
            getActivityTitleForAnalytics();
        }

    }

    /**
     * Pauses the episode on screen; pausePlayback ignores the tap when the service is on a
     * different track.
     */
    final class PauseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            pausePlayback();
        }

    }

    /**
     * Lazy lookup; after onStop has cleared seekBar, the next call finds the view again.
     */
    private SeekBar getSeekBar() {

        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }

        return seekBar;
    }

    /**
     * Acts only when the service holds this playlist and is on trackIndex. It marks the cache
     * entry PAUSED first and then sends the PAUSE action, so the stored state is updated before
     * the service reacts.
     */
    private void pausePlayback() {
        if (audioService != null) {
            if (playlist != null) {
                boolean isPlaying = (playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex));
                if (isPlaying) {
                    if (cacheService != null)
                        cacheService.setState(getCurrentUrl(), CacheState.PAUSED);

                    Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
            }
        }
    }

    /**
     * Sets the bar to 0 and the time text to 0:00; used on Stopped and when a state broadcast is
     * about another track.
     */
    private void resetProgress() {
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);

        if (seekBar != null)
            seekBar.setProgress(0);

        setCurrentTime("0:00");
    }

    /**
     * Shows the live position when the service has this episode prepared and otherwise the
     * position stored in the cache, then attaches the seek listener and sets the play and pause
     * buttons. Without a bound service it returns right after finding the bar.
     */
    private void setupSeekBar() {
        this.seekBar = (SeekBar)findViewById(R.id.seekbar);

        if ((this.seekBar == null) || (audioService == null))
            return;

        // True when the service holds this playlist and is on this track, whether it is playing or
        // paused.
        boolean isPlaying = ((playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.currentIndex == trackIndex));

        if (audioService.isPrepared() && isPlaying) {
            // In the live case the bar's max comes from the service's duration; otherwise it keeps
            // the value showTrack set from track.duration times 1000.
            seekBar.setMax(audioService.getDuration());

            int progress = audioService.getPosition();
            if (progress > 0) {
                seekBar.setProgress(progress);
                setCurrentTime(TimeFormatter.format(progress));
            } else {
                seekBar.setProgress(0);
                setCurrentTime("0:00");
            }

            int duration = audioService.getDuration();
            setTotalTime((duration > 0) ? TimeFormatter.format(duration) : "0:00");

            // Only a playing service starts the one-second poll; a paused one shows a frozen
            // position.
            if (audioService.isPlaying())
               seekBar.postDelayed(progressUpdater, 1000); // Update every second
        } else {
            // Not loaded in the service: show the stored position, e.g. a stored value of 90000
            // sets the bar to 90000 with TimeFormatter's text for it. Without a cache service or
            // an item only the bar is reset, and the time text keeps its old value.
            AudioItem item = (playlist != null) ? playlist.getItem(trackIndex) : null;
            if ((cacheService != null) && (item != null)) {
                int progress = cacheService.getProgress(item.uri);
                if (progress > 0) {
                    seekBar.setProgress(progress);
                    setCurrentTime(TimeFormatter.format(progress));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            } else {
                seekBar.setProgress(0);
            }
        }

        /*
         * Allow the user to change the progress using the seekbar. When the
         * user changes the value, tell the audio service to move the seek
         * position.
         */
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                // Only user drags count, so setProgress calls made by this class do not feed back
                // into seeking. The service seeks only when this track is loaded; otherwise the
                // new value is just stored in the cache, and playTrack later sends it as SEEK_TO.
                if (fromUser && (audioService != null)) {
                    boolean isPlaying = (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.currentIndex == trackIndex);
                    if (isPlaying) {
                        audioService.seekTo(progress);
                    }
                    setCurrentTime(TimeFormatter.format(progress));
                    if (cacheService != null)
                        cacheService.setProgress(getCurrentUrl(), progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
            }
        });

        // The pause button shows only when the service is playing and the track it holds is this
        // one.
        updatePlayPauseButtons(audioService.isPlaying() && isPlaying);
    }

    /**
     * Returns 0 when no seek bar is found, so playback then starts from the beginning.
     */
    private int getSeekPosition() {
        if (getSeekBar() != null)
            return seekBar.getProgress();

        return 0;
    }

    /**
     * Empty string when there is no playlist or no item at trackIndex. The URI comparisons in the
     * receivers require a non-empty value first, so an empty result never counts as a match.
     */
    private String getCurrentUrl() {
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null)
                return item.uri;
        }

        return "";
    }

    /**
     * Returns without changing trackIndex when there is no playlist or the index has no item, so
     * an out-of-range or -1 index leaves the current display as it is. Otherwise it fills every
     * text view, then refreshes status, seek bar, menu items and play state for the new track.
     */
    private void showTrack(int trackIndex) {
        if (playlist == null)
            return;

        AudioItem track = playlist.getItem(trackIndex);
        if (track == null)
            return;

        this.trackIndex = trackIndex;
        String title = track.title;
        String description = track.description;
        String dateString = "";
        // A parsed date is shown relative to now at minute resolution with abbreviated units; a
        // string that fails to parse is shown as it is, and an empty or null date hides the date
        // view.
        if ((track.date != null) && (track.date.length() > 0)) {
            Date date = DateParser.parse(track.date);
            Date now = new Date();
            if (date != null)
                dateString = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            else
                dateString = track.date;
        }

        TextView titleText = (TextView)findViewById(R.id.title_text);
        if (titleText != null)
            titleText.setText(title);

        TextView trackNumber = (TextView)findViewById(R.id.track_text);
        if ((this.trackIndex != -1) && (playlist != null)) {
            // trackIndex is zero-based, so index 2 in a playlist of 10 is shown as 3 of 10.
            String trackNumberText = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
            if (trackNumber != null) {
                trackNumber.setText(trackNumberText);
                trackNumber.setVisibility(View.VISIBLE);
            }
        } else {
            if (trackNumber != null)
                trackNumber.setVisibility(View.GONE);
        }

        TextView episodeDate = (TextView)findViewById(R.id.date_text);
        // dateString stays empty when track.date is null or empty, which hides the date view.
        if ((dateString != null) && (dateString.length() > 0)) {
            if (episodeDate != null) {
                episodeDate.setText(dateString);
                episodeDate.setVisibility(View.VISIBLE);
            }
        } else {
            if (episodeDate != null)
                episodeDate.setVisibility(View.GONE);
        }

        TextView itemDescription = (TextView)findViewById(R.id.description_text);
        // A null description shows the no_description string rather than an empty view.
        if (itemDescription != null)
            itemDescription.setText((description != null) ? description : getString(R.string.no_description));

        TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistName = (TextView)findViewById(R.id.artist_text);

        // A null or empty artist hides the heading, the divider line and the name together.
        String artist = (track.artist != null) ? track.artist : "";
        String artistString = artist;
        if (artistString.length() > 0) {
            if (artistHeading != null)
                artistHeading.setVisibility(View.VISIBLE);
            if (artistLine != null)
                artistLine.setVisibility(View.VISIBLE);
            if (artistName != null) {
                artistName.setText(artistString);
                artistName.setVisibility(View.VISIBLE);
            }
        } else {
            if (artistHeading != null)
                artistHeading.setVisibility(View.GONE);
            if (artistLine != null)
                artistLine.setVisibility(View.GONE);
            if (artistName != null)
                artistName.setVisibility(View.GONE);
        }

        // Set cache status and progress, if possible.
        refreshStatus(track.uri);

        // With no cache service getCacheStatus returns NONE, so the download bar is hidden; it
        // stays visible only while the cache reports DOWNLOADING.
        if (getCacheStatus(track.uri) != CacheItem.CacheState.DOWNLOADING)
            hideDownloadProgress();

        // A duration of 0 or less leaves the total time text and the bar's max unchanged.
        if (track.duration > 0) {
            setTotalTime(TimeFormatter.formatDuration(track.duration));
            if (getSeekBar() != null)
                this.seekBar.setMax(track.duration * 1000);
        }

        // Only overrides the bar when the stored progress is above 0.
        restoreSeekProgress(track.uri);

        updateGotoTrackItem();

        updateMenuItems();

        // Set the state of the play/pause button.
        syncPlaybackState();

        getActivityTitleForAnalytics();
        new StringBuilder("Podcast (").append(AppHelper.getActivityTitle(this, activityIndex)).append(")");
    }

    /**
     * true means audio is playing: the pause button shows and a tap on the buttons area pauses;
     * false shows play and routes the tap to playTrack.
     */
    private void updatePlayPauseButtons(boolean pause) {
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);

        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);

        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);

        // Listen for taps on the play/pause area.
        if (buttonsView != null)
            buttonsView.setOnClickListener(pause ? pauseClickListener : playClickListener);

        // In case we have separate play/pause buttons, tween between them.
        if (playButton != null)
            playButton.setVisibility(pause ? View.GONE : View.VISIBLE);

        if (pauseButton != null)
            pauseButton.setVisibility(pause ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows "go to current track" when this playlist is in the service and its current index is
     * not the episode on screen. The menu is invalidated only when visibility actually changes.
     */
    private void updateGotoTrackItem() {
        if (gotoTrackItem != null) {
            boolean prevChecked = gotoTrackItem.isVisible();
            // isCurrentTrack reads the playlist's own current index, so with a shared playlist
            // instance this tracks the service's position.
            boolean checked = (audioService != null) && (trackIndex != -1) && isPlaylistPlaying() && !isCurrentTrack();
            if (prevChecked != checked) {
                gotoTrackItem.setVisible(checked);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Recomputes the download, cancel and delete items and invalidates the menu once, only if at
     * least one changed. onPrepareOptionsMenu applies the same rules each time the menu is
     * prepared, adding the downloadsEnabled gate.
     */
    private void updateMenuItems() {
        boolean change = false;

        if ((cacheService != null) && (playlist != null)) {
            String url = getCurrentUrl();

            boolean isCacheable = false;
            AudioItem item = playlist.getItem(trackIndex);
            // Cacheable means the item can be downloaded and is not already in the cache; download
            // and cancel both require it.
            if ((item != null) && item.isDownloadable() && !cacheService.isCached(url))
                isCacheable = true;

            if (downloadItem != null) {
                boolean prevVis = downloadItem.isVisible();
                // For example, a downloadable, uncached episode in state CANCELLED shows Download,
                // while one in state QUEUED shows Cancel instead.
                boolean isVisible = isCacheable && canDownload(url);
                if (prevVis != isVisible) {
                    downloadItem.setVisible(isVisible);
                    change = true;
                }
            }

            if (cancelDownloadItem != null) {
                boolean prevVis = cancelDownloadItem.isVisible();
                boolean isVisible = isCacheable && isQueuedOrDownloading(url);
                if (prevVis != isVisible) {
                    cancelDownloadItem.setVisible(isVisible);
                    change = true;
                }
            }

            if (deleteItem != null) {
                boolean prevVis = deleteItem.isVisible();
                // Delete depends on the cache holding the file, independently of the download
                // state.
                boolean isVisible = (item != null) && item.isDownloadable() && (cacheService.isCached(getCurrentUrl()));
                if (prevVis != isVisible) {
                    deleteItem.setVisible(isVisible);
                    change = true;
                }
            }
        } else {
            if (downloadItem != null) {
                if (downloadItem.isVisible()) {
                    downloadItem.setVisible(false);
                    change = true;
                }
            }

            if (cancelDownloadItem != null) {
                if (cancelDownloadItem.isVisible()) {
                    cancelDownloadItem.setVisible(false);
                    change = true;
                }
            }

            if (deleteItem != null) {
                if (deleteItem.isVisible()) {
                    deleteItem.setVisible(false);
                    change = true;
                }
            }
        }

        if (change)
            this.supportInvalidateOptionsMenu();
    }

    /**
     * False with no cache service, and false while the file is queued, downloading, downloaded or
     * playing; any other state, such as NONE, ERROR or CANCELLED, allows a new download.
     */
    private boolean canDownload(String url) {
        if (cacheService == null)
            return false;

        CacheState status = cacheService.getState(url);
        return (status != CacheState.QUEUED) && (status != CacheState.DOWNLOADING)
               && (status != CacheState.DOWNLOADED) && (status != CacheState.PLAYING);
    }

    /**
     * Queued counts as in progress, so Cancel also applies to a download that has not started yet.
     */
    private boolean isQueuedOrDownloading(String url) {
        if (cacheService == null)
            return false;

        CacheState status = cacheService.getState(url);
        return (status == CacheState.QUEUED) || (status == CacheState.DOWNLOADING);
    }

    /**
     * Lazy lookup, as for the other views; a missing view is ignored.
     */
    private void hideDownloadProgress() {
        if (downloadProgress == null)
            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);

        if (downloadProgress != null)
            downloadProgress.setVisibility(View.GONE);
    }

    /**
     * Does nothing without a cache service, leaving whatever the status text showed before.
     */
    private void refreshStatus(String url) {
        if (cacheService != null) {
            CacheState status = cacheService.getState(url);
            showCacheStatus(status);
        }
    }

    /**
     * A stored progress of 0 or no cache service leaves the seek bar and time text as they are.
     */
    private void restoreSeekProgress(String url) {
        if (cacheService != null) {
            int progress = cacheService.getProgress(url);
            if ((progress > 0) && (getSeekBar() != null)) {
                seekBar.setProgress(progress);
                setCurrentTime(TimeFormatter.format(progress));
            }
        }
    }

    /**
     * Sets the controls from the service's current state, using the same per-state steps as the
     * STATE_CHANGED receiver. When this episode is not the one loaded the state is null, no branch
     * runs, and the status set by refreshStatus stays.
     */
    private void syncPlaybackState() {
        if (audioService == null)
            return;

        boolean current = isCurrentTrackPlaying();
        updatePlayPauseButtons(current && audioService.isPlaying());

        PlaybackState state = current ? audioService.getState() : null;
        if (state == PlaybackState.Playing) {
            setupSeekBar();
            stopBlink();
            // Prefers the cache's own state for the label, such as DOWNLOADED, and falls back to
            // PLAYING when the cache has no entry.
            CacheState cacheStatus = resolveCacheStatus(getCurrentUrl(), CacheItem.CacheState.PLAYING);
            showCacheStatus(cacheStatus);
        } else if (state == PlaybackState.Paused) {
            startBlink();
            showCacheStatus(CacheState.PAUSED);
        } else if (state == PlaybackState.Stopped) {
            resetProgress();
            stopBlink();
            CacheState cacheStatus = resolveCacheStatus(getCurrentUrl(), CacheItem.CacheState.STOPPED);
            showCacheStatus(cacheStatus);
        } else if (state == PlaybackState.Preparing) {
            stopBlink();
            if (playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null && item.isDownloadable()) {
                    if ((cacheService == null) || !cacheService.isCached(item.uri)) {
                        showStatusMessage(getString(R.string.buffering));
                    }
                }

            }
        }
    }

    /**
     * Returns the cache's state for url, or defaultStatus when there is no cache service or the
     * cache reports NONE. For example, NONE with default STOPPED yields STOPPED, which
     * showCacheStatus shows as an empty status line.
     */
    private CacheState resolveCacheStatus(String url, CacheState defaultStatus) {
        CacheState status = (cacheService != null) ? cacheService.getState(url) : CacheItem.CacheState.NONE;
        if (status == CacheState.NONE)
            status = defaultStatus;

        return status;
    }

    /**
     * Lazy lookup; a missing view is ignored.
     */
    private void setTotalTime(String totalTime) {
        if (totalTimeText == null)
            totalTimeText = (TextView)findViewById(R.id.time_total);

        if (totalTimeText != null)
            totalTimeText.setText(totalTime);
    }

    /**
     * The blink timer toggles this same view, so text set here stays while it blinks.
     */
    private void setCurrentTime(String currentTime) {
        if (currentTimeText == null)
            currentTimeText = (TextView)findViewById(R.id.time_current);

        if (currentTimeText != null)
            currentTimeText.setText(currentTime);
    }

    /**
     * Needs a playlist and a valid trackIndex. It hands the playlist to the service, then picks a
     * route: local or asset files play at once; a downloadable non-live episode plays from cache,
     * streams, or is queued for download depending on cache and playMode; a live stream plays
     * without a seek position. Items that match none of these, or any call with an invalid index,
     * do nothing.
     */
    private void playTrack(PlayerType playMode) {
        if ((playlist != null) && (playlist.isValidIndex(trackIndex))) {
            if (audioService != null) {
                // Done before any PLAY intent so the TRACK_INDEX sent with it refers to this
                // playlist.
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setActive(true);
            }

            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                if (item.isLocal() || item.isAsset()) {
                    Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);

                    // The seek bar's value becomes SEEK_TO and is also stored in the cache, so a
                    // later visit starts from the same place.
                    int progressPosition = getSeekPosition();
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", progressPosition);

                    if (cacheService != null)
                        cacheService.setProgress(item.uri, progressPosition);

                    showCacheStatus(CacheState.PLAYING);
                    launchAudioService(intent);
                } else if (!item.isLiveStream() && item.isDownloadable()) {
                    if (cacheService != null) {
                        if (cacheService.isCached(item.uri)) {
                            Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);

                            int progressPosition = getSeekPosition();
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", progressPosition);

                            cacheService.setProgress(item.uri, progressPosition);

                            // Shows STREAMING when the service is already on this episode's URI
                            // and reports streaming, even though a cached copy exists now.
                            boolean isPlaying = (audioService != null) && (isCurrentFile(audioService.getCurrentItem().uri));
                            CacheState status = (isPlaying && audioService.isStreaming())
                                    ? CacheItem.CacheState.STREAMING
                                    : CacheItem.CacheState.PLAYING;
                            showCacheStatus(status);
                            launchAudioService(intent);
                            return;
                        }

                        // STREAM plays from the network at once; the status reads PLAYING instead
                        // when the service is already on this episode and reports local playback.
                        if (playMode == PlayerType.STREAM) {
                            Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);

                            int progressPosition = getSeekPosition();
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", progressPosition);

                            cacheService.setProgress(item.uri, progressPosition);

                            boolean isPlaying = (audioService != null) && (isCurrentFile(audioService.getCurrentItem().uri));
                            CacheState status = (isPlaying && audioService.isPlayingLocal())
                                ? CacheItem.CacheState.PLAYING
                                : CacheItem.CacheState.STREAMING;
                            showCacheStatus(status);
                            launchAudioService(intent);
                        } else {
                            // Downloads only when canDownload allows it. If the episode is already
                            // queued, downloading, downloaded or playing, nothing is queued and
                            // nothing plays.
                            if (canDownload(item.uri)) {
                                String fileName = item.uri;
                                if ((fileName != null) && (fileName.length() > 0)) {
                                    // Needs external storage; the stored position is saved before
                                    // queuing so it survives until the file is ready.
                                    if (StorageUtils.isExternalStorageAvailable()) {
                                        cacheService.setProgress(item.uri, getSeekPosition());
                                        // queueDownload returns false on failure, which is
                                        // reported with a toast.
                                        if (!cacheService.queueDownload(fileName, true))
                                            Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                    }
                                }

                                return;
                            }
                        }
                    } else {
                        // A downloadable episode cannot be played, streamed or queued without the
                        // cache service, so the user gets a toast.
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                } else if (item.isLiveStream()) {
                    Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                    showCacheStatus(CacheState.STREAMING);
                    launchAudioService(intent);
                }
            }
        }
    }

    /**
     * Forces the time text back to visible so it never stays hidden halfway through a blink.
     */
    private void stopBlink() {
        if (blinkTimer != null)
            blinkTimer.stop();
        if (currentTimeText != null)
            currentTimeText.setVisibility(View.VISIBLE);
    }

    /**
     * Starts only once currentTimeText has been looked up; the text is made visible first and the
     * timer then toggles it.
     */
    private void startBlink() {
        if (blinkTimer != null) {
            if (currentTimeText != null) {
                blinkTimer.start();
                currentTimeText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * True when the service holds this playlist, whichever track it is on and whether or not it is
     * playing.
     */
    private boolean isPlaylistPlaying() {
        return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Reads the playlist's own current index, while isCurrentTrackPlaying reads the service's
     * currentIndex.
     */
    private boolean isCurrentTrack() {
        return (playlist != null) && (playlist.getCurrentIndex() == trackIndex);
    }

    /**
     * True when the service holds this playlist and its currentIndex is trackIndex; it does not
     * check whether audio is actually playing.
     */
    private boolean isCurrentTrackPlaying() {
        return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex);
    }

    /**
     * A null or empty name never matches, even when getCurrentUrl also returns an empty string.
     */
    private boolean isCurrentFile(String fileName) {
        return (fileName != null) && (fileName.length() > 0)
                && fileName.equals(getCurrentUrl());
    }

    /**
     * NONE when the cache service is not bound.
     */
    private CacheState getCacheStatus(String fileName) {
        if (cacheService != null) {
            return cacheService.getState(fileName);
        }

        return CacheState.NONE;
    }

    /**
     * STOPPED and READY clear the status line; every other state shows its label from getLabel.
     */
    private void showCacheStatus(CacheState status) {
        if (statusText == null)
            statusText = (TextView)findViewById(R.id.status_text);

        if (statusText != null) {
            if ((status == CacheState.STOPPED) || (status == CacheState.READY))
                statusText.setText("");
            else
                statusText.setText(status.getLabel(this));
        }
    }

    /**
     * Shows free text such as buffering, error or download progress, replacing any state label.
     */
    private void showStatusMessage(String statusMessage) {
        if (statusText == null)
            statusText = (TextView)findViewById(R.id.status_text);

        if (statusText != null)
            statusText.setText(statusMessage);
    }

    /**
     * Handles the audio service's broadcasts for state, position, track and error, each filtered
     * to this playlist or episode.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");

                // The broadcast counts for this screen only if it was sent for player type 2, this
                // screen has a playlist, the playlist's current index is trackIndex and its
                // current item matches the broadcast's item. Anything else resets the controls.
                int playerType = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev22397.app142262.extra.CURRENT_ITEM");
                if ((playerType == 2) && (playlist != null)
                        && (currentItem != null) && (playlist.getCurrentIndex() == trackIndex)
                        && currentItem.isSameAs(playlist.getCurrentItem())) {

                    // The STATE extra must hold the exact name of a PlaybackState constant.
                    PlaybackState state = PlaybackState.valueOf(status);

                    // Update the state of the play/pause button.
                    updatePlayPauseButtons(state == PlaybackState.Playing);

                    // The branches below repeat syncPlaybackState's per-state steps, but use the
                    // state carried by the broadcast.
                    if (state == PlaybackState.Playing) {
                        // Indicate the play time in the text box.
                        setupSeekBar();
                        stopBlink();
                        CacheState cacheStatus = resolveCacheStatus(getCurrentUrl(), CacheItem.CacheState.PLAYING);
                        showCacheStatus(cacheStatus);
                    } else if (state == PlaybackState.Paused) {
                        startBlink();
                        showCacheStatus(CacheState.PAUSED);
                    } else if (state == PlaybackState.Stopped) {
                        resetProgress();
                        stopBlink();
                        CacheState cacheStatus = resolveCacheStatus(getCurrentUrl(), CacheItem.CacheState.STOPPED);
                        showCacheStatus(cacheStatus);
                    } else if (state == PlaybackState.Preparing) {
                        stopBlink();
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(trackIndex);
                            if ((item != null) && item.isDownloadable()) {
                                if ((cacheService == null) || !cacheService.isCached(item.uri))
                                    showStatusMessage(getString(R.string.buffering));
                            }
                        }
                    }

                    // Only a change to Playing can make the service's current track differ from
                    // the one on screen, so the goto item is checked only then.
                    if (PlaybackState.valueOf(status) == PlaybackState.Playing)
                        updateGotoTrackItem();
                } else {
                    // For example, when another screen's playlist starts playing, this screen
                    // shows 0:00, the play button and no blink.
                    resetProgress();
                    updatePlayPauseButtons(false);
                    stopBlink();
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action)) {
                // Matched by file URI instead of playlist, and the position is also written to the
                // cache so it persists after the activity stops.
                String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
                if (isCurrentFile(fileName)) {
                    int position = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    }
                    if (cacheService != null)
                        cacheService.setProgress(fileName, position);
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action)) {
                // The local trackIndex hides the field, hence the qualified name in the test. The
                // screen follows the service to its new track only when the service holds this
                // playlist.
                int trackIndex = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", -1);
                if ((trackIndex != Podcast_1607890008_c559a4bc29_Episode.this.trackIndex) && isPlaylistPlaying()) {
                    showTrack(trackIndex);
                }
            } else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action)) {
                // The error label is shown only while the audio service is bound.
                if (audioService != null) {
                    showCacheStatus(CacheState.ERROR);
                }
            }
        }

    }

    /**
     * Handles the cache service's broadcasts. Apart from LOADED, each branch acts only when the
     * broadcast's URI equals getCurrentUrl.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
                if (fileName != null) {
                    // These are the two file names passed to setCurrentFile and preload, so menu
                    // items are refreshed once either load finishes.
                    if (fileName.equals("audio_cache.dat")
                            || fileName.equals("Podcast_1607890008_c559a4bc29_cache.dat")) {
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING".equals(action)) {

                String fromUrl = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if ((fromUrl != null) && (fromUrl.length() > 0)
                        && fromUrl.equals(getCurrentUrl())) {

                    // The download of this episode started, so Download gives way to Cancel.
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                // DOWNLOADED and ALREADY_IN_CACHE are handled alike: the file is on disk now.
                String fromUrl = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if ((fromUrl != null) && (fromUrl.length() > 0)
                        && fromUrl.equals(getCurrentUrl())) {

                    hideDownloadProgress();
                    updateMenuItems();
                    showCacheStatus(CacheState.DOWNLOADED);
                    if (cacheService != null) {
                        if (playlist != null) {
                            // -1 marks "no live position". If the service is on this episode, its
                            // current position is stored together with the DOWNLOADED state;
                            // otherwise only the state changes and the stored progress is kept.
                            int progress = -1;
                            if ((audioService != null) && isCurrentTrackPlaying())
                                progress = audioService.getPosition();

                            if (progress != -1)
                                cacheService.setProgressAndState(fromUrl, progress, CacheItem.CacheState.DOWNLOADED);
                            else
                                cacheService.setState(fromUrl, CacheItem.CacheState.DOWNLOADED);
                        }
                    }
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action)) {

                String fromUrl = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if ((fromUrl != null) && (fromUrl.length() > 0)
                        && fromUrl.equals(getCurrentUrl())) {

                    // The deleted message is shown now and a toast is raised as well; 4500 ms
                    // later the runnable below replaces the message with the current playback or
                    // cache state.
                    showStatusMessage(context.getString(R.string.status_deleted));
                    if (handler != null)
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // If onStop has released both services by the time this runs, both
                                // references are null, so only updateMenuItems runs and it hides
                                // the download items.
                                if (audioService != null) {
                                    if (audioService.isPlaying()) {
                                        showCacheStatus(CacheState.PLAYING);
                                    } else if (audioService.isPaused()) {
                                        showCacheStatus(CacheState.PAUSED);
                                    } else if (cacheService != null) {
                                        showCacheStatus(cacheService.getState(getCurrentUrl()));
                                    }
                                } else {
                                    if (cacheService != null)
                                        showCacheStatus(cacheService.getState(getCurrentUrl()));
                                }
                                updateMenuItems();
                            }
                        }, 4500);

                    Toast.makeText(Podcast_1607890008_c559a4bc29_Episode.this, context.getString(R.string.downloaded_file_deleted),
                                Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action)) {
                String fromUrl = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if ((fromUrl != null) && (fromUrl.length() > 0)
                        && fromUrl.equals(getCurrentUrl())) {

                    // The cache cancelled this episode's download, so the status line says so and
                    // Download comes back.
                    showCacheStatus(CacheState.CANCELLED);
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action)) {
                String fromUrl = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if ((fromUrl != null) && (fromUrl.length() > 0)
                        && fromUrl.equals(getCurrentUrl())) {

                    // A non-empty message from the extra is shown through the error_message
                    // format; otherwise the generic ERROR label is used.
                    String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                    if ((errorMessage != null) && (errorMessage.length() > 0))
                        showStatusMessage(context.getString(R.string.error_message, errorMessage));
                    else
                        showCacheStatus(CacheState.ERROR);
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // This broadcast names the file in the FILE extra rather than FROM_URI. STATUS
                // must hold the exact name of a CacheState constant.
                String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
                if ((fileName != null) && (fileName.length() > 0)
                        && (fileName.equals(getCurrentUrl()))) {

                    String status = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATUS");
                    if (status != null) {
                        CacheState cacheStatus = CacheState.valueOf(status);
                        showCacheStatus(cacheStatus);
                        updateMenuItems();
                    }
                }
            }
        }

    }

    /**
     * Handles the downloader's byte progress, cancel and error broadcasts for the episode on
     * screen.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUrl = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if ((fromUrl != null) && (fromUrl.length() > 0)
                        && fromUrl.equals(getCurrentUrl())) {

                    long progress = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.PROGRESS_BYTES", 0);
                    long total = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.TOTAL_BYTES", 0);
                    // With a known total, for example 5 MB of 20 MB, the text shows both sizes and
                    // the bar shows the fraction; with total 0 only the bytes received are shown
                    // and the bar is left alone.
                    if (total > 0) {
                        showStatusMessage(TimeFormatter.formatProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));

                        // Byte counts are longs, so toProgressValue brings both to ints for the
                        // ProgressBar. The bar hides once scaled progress reaches the scaled
                        // total.
                        int disProgress = TimeFormatter.toProgressValue(progress);
                        int disTotal = TimeFormatter.toProgressValue(total);
                        if (downloadProgress == null)
                            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);

                        if (downloadProgress != null) {
                            // The max is set before the progress because ProgressBar clamps a
                            // progress value to its current max.
                            downloadProgress.setMax(disTotal);
                            downloadProgress.setProgress(disProgress);
                            downloadProgress.setVisibility((disProgress < disTotal) ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        showStatusMessage(TimeFormatter.formatProgress(context, progress, context.getString(R.string.downloading_x_bytesize)));
                    }

                    // Refreshes menu items on every progress tick so Download and Cancel follow
                    // the cache state.
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUrl = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if ((fromUrl != null) && (fromUrl.length() > 0)
                        && fromUrl.equals(getCurrentUrl())) {

                    // Also hides the byte progress bar, which the cache's own CANCELLED branch
                    // does not do.
                    showCacheStatus(CacheState.CANCELLED);
                    hideDownloadProgress();
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUrl = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if ((fromUrl != null) && (fromUrl.length() > 0)
                        && fromUrl.equals(getCurrentUrl())) {

                    String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                    // Same message rule as the cache error branch, plus the download bar is
                    // hidden.
                    if ((errorMessage != null) && (errorMessage.length() > 0))
                        showStatusMessage(context.getString(R.string.error_message, errorMessage));
                    else
                        showCacheStatus(CacheState.ERROR);
                    hideDownloadProgress();
                    updateMenuItems();
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Returns this activity's title string from resources as the analytics name.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1607890008_c559a4bc29_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast Episode";
    }

    /**
     * Starting the service first keeps it running after this activity unbinds. If not bound yet it
     * binds and onServiceConnected refreshes the controls; if already bound no new callback comes,
     * so the seek bar is refreshed here.
     */
    private void launchAudioService(Intent intent) {
        startService(intent);
        if (!audioServiceBound) {
            audioBindPending = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else
            setupSeekBar();
    }

    /**
     * One shared helper for all instances; isParentReachable asks it about the "material" parent.
     */
    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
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
    protected boolean isParentReachable() {
        return activityHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * A colour of -1 leaves the controls row and header backgrounds alone; the tint is applied
     * either way, and a textColor of -1 makes applyTint derive it from the toolbar theme.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int textColor) {
        if (color != -1) {
            toolbarColor = color;
            LinearLayout controlsLayout = (LinearLayout)findViewById(R.id.music_controls);
            if (controlsLayout != null)
                controlsLayout.setBackgroundColor(toolbarColor);

            LinearLayout header = (LinearLayout)findViewById(R.id.episode_header);
            if (header != null)
                header.setBackgroundColor(toolbarColor);
        }

        applyTint(textColor);
    }

    /**
     * A tintColor of -1 means derive: the toolbar_theme attribute is resolved and its text colour
     * used, and a theme of 0, meaning not resolved, keeps the stored tint. Any other value is
     * stored directly. The stored tint is then applied to the icons and text views.
     */
    private void applyTint(int tintColor) {
        if (tintColor == -1) {
            // Derive the tint from the toolbar theme, if there is one.
            int theme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (theme != 0) {
                tintColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, theme));
                this.tintColor = tintColor;
            }
        } else {
            this.tintColor = tintColor;
        }

        ImageView icon = (ImageView)findViewById(R.id.play);
        // SRC_IN takes the icon's shape from its alpha and fills it with the tint, so the play and
        // pause glyphs take the tint colour.
        if (icon != null)
            icon.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);

        icon = (ImageView)findViewById(R.id.pause);
        if (icon != null)
            icon.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);

        TextView textView = (TextView)findViewById(R.id.time_current);
        if (textView != null)
            textView.setTextColor(this.tintColor);

        textView = (TextView)findViewById(R.id.status_text);
        if (textView != null)
            textView.setTextColor(this.tintColor);

        textView = (TextView)findViewById(R.id.time_total);
        if (textView != null)
            textView.setTextColor(this.tintColor);

        textView = (TextView)findViewById(R.id.track_text);
        if (textView != null)
            textView.setTextColor(this.tintColor);

        textView = (TextView)findViewById(R.id.date_text);
        if (textView != null)
            textView.setTextColor(this.tintColor);
    }

    /**
     * Supplies the layout that holds the stub, buttons and text views used below.
     */
    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_episode_main);
    }

    /**
     * Builds the controls, registers the context menu and reads the saved track index. The
     * playlist and services are attached later, in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1607890008_c559a4bc29_activity_title);

        // The stub is filled with the episode controls layout before any button is looked up, so
        // views it adds are already in the hierarchy.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            // NO_ID makes the inflated view keep its own id instead of taking the stub's.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null)
                stub.setVisibility(View.GONE);
        }

        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);

        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // A long press on either button or the buttons area opens the menu that
            // onCreateContextMenu builds from the current state.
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

        // Resolved only once per instance; activityIndex starts at -1.
        if (activityIndex == -1)
            activityIndex = AppHelper.getActivityIndex(this, "com.mivorio.dev22397.app142262.Podcast_1607890008_c559a4bc29");

        // The restored index is shown by onStart, which calls showTrack whenever trackIndex is not
        // -1 and a playlist is present.
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt("Track");
            if ((playlist != null) && (trackIndex != -1))
                showTrack(trackIndex);
        }

        // Runs only when a playlist is already present and no index was restored; the intent's
        // TRACK_INDEX picks the track and the playlist is read again from the manager.
        if ((playlist != null) && (trackIndex == -1)) {
            Intent intent = getIntent();
            if (intent != null) {
                int requestedIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1607890008_c559a4bc29_PlaylistManager.getCurrentPlaylist();
                showTrack(requestedIndex);
            }
        }

        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();

        // Set the hardware buttons to control music
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Sets an initial tint from the toolbar theme, which onToolbarSwatchReady may replace
        // later.
        applyTint(-1);
    }

    /**
     * Keeps references to the four dynamic items so updateMenuItems and updateGotoTrackItem can
     * change them outside menu preparation.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        // The share item is pinned to the action bar when enabled and removed from the menu
        // otherwise.
        if (shareEnabled) {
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

    /**
     * Delete and download fall back to an intent to the cache service when it is not bound; cancel
     * needs the bound service and otherwise does nothing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
        case R.id.cancel_download: {
            if (cacheService != null)
                cacheService.cancelDownload(getCurrentUrl());
            return true;
        }
        case R.id.delete: {
            if (cacheService != null)
                cacheService.deleteCache(getCurrentUrl());
            else {
                Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUrl());
                startService(serviceIntent);
            }

            return true;
        }
        case R.id.download: {
            if (cacheService != null) {
                // Unlike the context menu's Download and play, this queues with no autoplay
                // intent.
                cacheService.queueDownload(getCurrentUrl(), false);
            } else {
                Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUrl());
                serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                startService(serviceIntent);
            }

            return true;
        }
        case R.id.goto_current_track: {
            if (playlist != null) {
                // -1 means the playlist has no current track, which is reported with a toast.
                int index = playlist.getCurrentIndex();
                if (index != -1) {
                    showTrack(index);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

            return true;
        }
        case R.id.preferences: {
            intent = new Intent(this, PodcastPreferences.class);
            startActivity(intent);
            return true;
        }
        case R.id.rewind: {
            // Acts only when the service holds this playlist. The service seeks to 0 only if this
            // episode is loaded, while the stored progress and the bar are reset either way.
            if (isPlaylistPlaying()) {
                if (isCurrentTrackPlaying())
                    audioService.seekTo(0);
                if (cacheService != null)
                    cacheService.setProgress(getCurrentUrl(), 0);
                if (getSeekBar() != null) {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }

            return true;
        }
        case R.id.share: {
            String title = "";
            String shareText = getTitle().toString();
            if (playlist != null) {
                AudioItem shareItem = playlist.getItem(trackIndex);
                if (shareItem != null) {
                    String audioTitle = shareItem.title;
                    String artist = shareItem.artist;
                    String album = shareItem.album;
                    String episodeDate = shareItem.date;
                    boolean hasArtist = (artist != null) && (artist.length() > 0);
                    boolean hasAlbum = (album != null) && (album.length() > 0);
                    boolean hasEpisodeDate = (episodeDate != null) && (episodeDate.length() > 0);
                    // Builds "Title (Artist, Album, date) url", dropping missing parts; with only
                    // a date it gives "Title (date) url". If the item is missing, or with no
                    // playlist, the activity title is used.
                    boolean addArtistAlbum = hasArtist || hasAlbum || hasEpisodeDate;
                    // When the date does not parse, its part is dropped; with only a date that
                    // fails, the text becomes the title followed by " () " and the URI.
                    String nowPlaying = audioTitle;
                    if (addArtistAlbum) {
                        nowPlaying += " (";
                        if (hasArtist) {
                            nowPlaying += artist;
                            if (hasAlbum)
                                nowPlaying += ", " + album;
                            if (hasEpisodeDate) {
                                Date date = DateParser.parse(episodeDate);
                                if (date != null)
                                    nowPlaying += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        } else if (hasAlbum) {
                            nowPlaying += album;
                            if (hasEpisodeDate) {
                                Date date = DateParser.parse(episodeDate);
                                if (date != null)
                                    nowPlaying += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        } else if (hasEpisodeDate) {
                            Date date = DateParser.parse(episodeDate);
                            if (date != null)
                                nowPlaying += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                        nowPlaying += ")";
                    }

                    nowPlaying += " ";
                    nowPlaying += shareItem.uri;
                    title = nowPlaying;
                    shareText = title;
                }
            }

            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The built text, or the activity title when no item was found, goes into the
            // listening_to format as plain text for any app that accepts ACTION_SEND.
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
            startActivity(intent);
            return true;
        }
        case R.id.stop: {
            // Stops the service whenever it holds this playlist, even if it is on another track of
            // it.
            if (isPlaylistPlaying()) {
                intent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                startService(intent);
            }

            return true;
        }
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Recomputes the dynamic items each time the menu is prepared, so invalidating the menu after
     * a state change is enough to refresh them.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Enable goto track if the current track of this playlist isn't
        // currently playing.
        if (gotoTrackItem != null) {
            if ((playlist != null) && (audioService != null)) {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                // Here the goto item uses the playlist's current index, so an index of -1 hides it
                // just as a match with the episode on screen does.
                gotoTrackItem.setVisible(isSamePlaylist && (currentIndex != -1) && (currentIndex != trackIndex));
            } else {
                gotoTrackItem.setVisible(false);
            }
        }

        // With downloads disabled, all three cache actions are hidden no matter what the cache
        // state is.
        boolean audioCacheEnabled = downloadsEnabled;
        if (audioCacheEnabled) {
            if ((cacheService != null) && (playlist != null)) {
                String url = getCurrentUrl();

                boolean isCacheable = false;
                AudioItem item = playlist.getItem(trackIndex);

                if ((item != null) && item.isDownloadable() && !cacheService.isCached(url)) {
                    isCacheable = true;
                }

                if (downloadItem != null)
                    downloadItem.setVisible(isCacheable && canDownload(url));

                // Here, as in updateMenuItems, cancel also covers queued downloads.
                if (cancelDownloadItem != null)
                    cancelDownloadItem.setVisible(isCacheable && isQueuedOrDownloading(url));

                if (deleteItem != null)
                    deleteItem.setVisible((item != null) && item.isDownloadable() && (cacheService.isCached(getCurrentUrl())));
            } else {
                if (downloadItem != null)
                    downloadItem.setVisible(false);

                if (cancelDownloadItem != null)
                    cancelDownloadItem.setVisible(false);

                if (deleteItem != null)
                    deleteItem.setVisible(false);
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

    /**
     * Item ids 11 to 19 are the ones onCreateContextMenu adds. Cases that return true skip the
     * analytics call at the end; Download and play when an item exists, Stream and Play fall
     * through to it.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;

        switch (item.getItemId()) {
        case 11: // Download and play
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(trackIndex);
                if (audioItem != null) {
                    // The PendingIntent built here with a new request code from RequestCodes goes
                    // with the queued download and starts playback of this track.
                    int requestCode = RequestCodes.next();
                    PendingIntent autoplayIntent = Podcast_1607890008_c559a4bc29.buildPlayPendingIntent(this, playlist, trackIndex, audioItem.title, requestCode);
                    if (cacheService != null) {
                        cacheService.queueDownloadWithOptions(getCurrentUrl(), false, true, autoplayIntent);
                    } else {
                        Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUrl());
                        serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                        serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", autoplayIntent);
                        startService(serviceIntent);
                    }
                    break;
                }
            }

            // Reached when there is no playlist or no item at trackIndex; nothing is queued.
            return true;
        case 12: { // Download
            if (cacheService != null) {
                cacheService.queueDownload(getCurrentUrl(), false);
            } else {
                Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUrl());
                serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                startService(serviceIntent);
            }
            return true;
        }
        case 13: { // Cancel download
            if (cacheService != null) {
                cacheService.cancelDownload(getCurrentUrl());
            }
            return true;
        }
        // Stream ignores the playMode preference and streams at once when the episode is not
        // cached.
        case 14: // Stream
            playTrack(PlayerType.STREAM);
            break;
        case 15: // Play
            playTrack(playMode);
            break;
        case 16: // Pause
            // Pause applies only when the service is on this episode; otherwise the item does
            // nothing.
            if (isCurrentTrackPlaying()) {
                pausePlayback();
            }

            return true;
        case 17: // Stop
            // Stop requires only that the service holds this playlist, as in the options menu.
            if (isPlaylistPlaying()) {
                intent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                startService(intent);
            }

            return true;
        case 18: { // Rewind
            if (isPlaylistPlaying()) {
                if (isCurrentTrackPlaying())
                    audioService.seekTo(0);
                if (cacheService != null)
                    cacheService.setProgress(getCurrentUrl(), 0);
                if (getSeekBar() != null) {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }

            return true;
        }
        case 19: { // Delete
            if (cacheService != null) {
                cacheService.deleteCache(getCurrentUrl());
            } else {
                Intent serviceIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                serviceIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUrl());
                startService(serviceIntent);
            }

            return true;
        }
        default:
            return super.onContextItemSelected(item);
        }

        getActivityTitleForAnalytics();
        return true;
    }

    /**
     * Offers actions only when the cache service is bound and a playlist is present. A
     * downloadable, uncached episode gets download, cancel, stream, pause and stop entries;
     * anything else gets play, pause and stop. Rewind and delete are added on top when they apply.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu == null)
            return;

        menu.setHeaderTitle(R.string.audio_context_menu_title);

        if ((cacheService != null) && (playlist != null)) {
            AudioItem item = playlist.getItem(trackIndex);
            if ((item != null) && item.isDownloadable() && !cacheService.isCached(getCurrentUrl())) {
                if (downloadsEnabled) {
                    if (canDownload(getCurrentUrl())) {
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }
                }

                if (isQueuedOrDownloading(getCurrentUrl()))
                    addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);

                boolean showStream = false;
                String url = getCurrentUrl();
                if (cacheService != null) {
                    CacheState status = cacheService.getState(url);
                    // Stream is offered only in states where no playback or download of this file
                    // is under way, such as NONE, ERROR or CANCELLED.
                    showStream = (status != CacheState.STREAMING)
                        && (status != CacheState.DOWNLOADING) && (status != CacheState.DOWNLOADED)
                        && (status != CacheState.PLAYING) && (status != CacheState.PAUSED);
                }
                if (showStream)
                    addMenuItem(menu, 14, R.string.audio_context_menu_stream);

                if (isCurrentTrackPlaying() && audioService.isPlaying())
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);

                if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()))
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            } else {
                // With no audio service isCurrentTrackPlaying is false, so only Play is added and
                // the service is never dereferenced.
                if (audioService == null) {
                    if (!isCurrentTrackPlaying() || !audioService.isPlaying())
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                } else {
                    if (!isCurrentTrackPlaying() || !audioService.isPlaying())
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);

                    if (isCurrentTrackPlaying() && audioService.isPlaying())
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);

                    if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()))
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            }

            // Rewind appears only when the bar is past 0.
            if ((seekBar != null) && (seekBar.getProgress() > 0))
                addMenuItem(menu, 18, R.string.audio_context_menu_rewind);

            // Delete appears for any cached file, whatever its playback state.
            if (cacheService.isCached(getCurrentUrl()))
                addMenuItem(menu, 19, R.string.audio_context_menu_delete);
        }
    }

    /**
     * Adds the item only when no item with that id is in the menu yet, so duplicate ids cannot
     * occur.
     */
    private static void addMenuItem(ContextMenu menu, int menuItemId, int itemTitleId) {
        MenuItem item = menu.findItem(menuItemId);
        if (item == null)
            menu.add(Menu.NONE, menuItemId, Menu.NONE, itemTitleId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);

        // -1 is saved when no track was shown; onCreate reads the same "Track" key back.
        savedInstanceState.putInt("Track", trackIndex);
    }

    @Override
    public void onDestroy() {
        // Stops the blink timer so it no longer toggles the time text of a destroyed screen.
        super.onDestroy();
        stopBlink();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }

    /**
     * Replaces the playlist only when the manager has one, and switches track only when
     * TRACK_INDEX is present; otherwise the current episode stays on screen.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            int trackIndex = -1;

            Playlist tempPlaylist = Podcast_1607890008_c559a4bc29_PlaylistManager.getCurrentPlaylist();
            if (tempPlaylist != null)
                playlist = tempPlaylist;

            trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1)
                showTrack(trackIndex);
        }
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
     * Runs in order: resolve the playlist, show the track, read playMode, bind both services,
     * register receivers, then look up the seek bar again. Each bind and registration is guarded,
     * so repeated calls do not duplicate them.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (playlist == null)
            playlist = Podcast_1607890008_c559a4bc29_PlaylistManager.getCurrentPlaylist();

        if (playlist != null) {
            int trackIndex;
            if (this.trackIndex != -1) {
                trackIndex = this.trackIndex;
                // A trackIndex kept from before onStop, or restored in onCreate, wins over the
                // intent's TRACK_INDEX.
                showTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    trackIndex = intent.getIntExtra("TRACK_INDEX", -1);

                    if (trackIndex != -1)
                        showTrack(trackIndex);
                }
            }
        }

        // Read on every start so a change made in PodcastPreferences applies on return.
        playMode = PodcastPreferences.getPlayerType(this);

        // The audio service is only bound here, not started; it is started when playback is
        // requested through launchAudioService.
        if (!audioServiceBound && !audioBindPending) {
            audioBindPending = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is started as well as bound, so it keeps running after onStop unbinds.
        // When it is still bound, only the cache file loads are started again.
        if (!cacheBound && !cacheBindPending) {
            cacheBindPending = true;
            Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
        } else if (cacheBound && (cacheService != null)) {
            cacheService.setCurrentFile("audio_cache.dat");
            // Begin preloading the cache queue list.
            cacheService.preload("Podcast_1607890008_c559a4bc29_cache.dat");
        }

        // Each receiver is created and registered once per start; onStop unregisters it and sets
        // it back to null.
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

        // audioService is null at this point after any onStop, so this mainly finds the seek bar
        // again; the full setup runs once the audio connection callback fires.
        setupSeekBar();
    }

    @Override
    public void onStop() {
        // Save the cache state, detach from the services and unregister the receivers.
        super.onStop();

        // Saving is requested before cacheService is set to null, so the current reference is
        // still passed.
        AudioCacheService.requestSave(this, cacheService);
        // Unbinds if the bind was only pending too, then clears both flags so the next onStart
        // binds again.
        if (audioServiceBound || audioBindPending) {
            unbindService(audioConnection);
            audioServiceBound = false;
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

        // Cleared so the next start looks these views up again instead of reusing references from
        // before the stop.
        statusText = null;
        seekBar = null;
    }

}
