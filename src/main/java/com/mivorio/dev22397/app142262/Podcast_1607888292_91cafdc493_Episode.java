/*
 * Shows one podcast episode from a playlist and drives its playback and offline caching through
 * two bound services: an audio player service and an audio cache service. onStart loads the
 * playlist, shows the track picked by saved state or by the launching intent, binds both services
 * and registers three local broadcast receivers; onStop saves the cache, unbinds both services and
 * unregisters the receivers. Commands go to a service by a direct call when it is bound, or as a
 * started-service intent when it is not. The services answer with broadcasts, which the receivers
 * match against the shown track's URI before they update the status line, seek bar, play/pause
 * buttons and menu items. trackIndex, playlist and the two service references are the shared state
 * that the methods here read before acting.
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

public class Podcast_1607888292_91cafdc493_Episode extends MivorioActivity
{
    /**
     * Handles broadcasts from the cache service. Each branch returns once it has handled its
     * action, so at most one branch runs. Every branch except LOADED ignores events for any file
     * other than the shown track, so downloads of other episodes never change this screen.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action))
            {
                String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
                // LOADED carries a cache file name rather than a URI. Only the two names this
                // screen passes to setCurrentFile and preload refresh the menu, because loading
                // either one can change whether this track counts as cached.
                if(fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1607888292_91cafdc493_cache.dat")))
                    updateMenuItems();
                return;
            }
            if("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING".equals(action))
            {
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                // getCurrentFile returns an empty string when no track is resolved, so the length
                // test keeps a broadcast with an empty URI from matching it.
                if(uri != null && uri.length() > 0 && uri.equals(getCurrentFile()))
                    updateMenuItems();
                return;
            }
            // DOWNLOADED and ALREADY_IN_CACHE are handled the same way, because in both cases the
            // file is now local.
            if("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
            {
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if(uri != null && uri.length() > 0 && uri.equals(getCurrentFile()))
                {
                    // Hides the byte progress bar, refreshes the download/delete menu entries and
                    // shows the DOWNLOADED label, in that order.
                    hideDownloadProgress();
                    updateMenuItems();
                    showStatus(CacheItem.CacheState.DOWNLOADED);
                    if(audioCacheService != null && playlist != null)
                    {
                        // position stays -1 unless the player holds this playlist and is on this
                        // track. In that case the live position is stored together with the
                        // DOWNLOADED state, so a later play from the cache resumes where playback
                        // was. Otherwise only the state is stored.
                        int position = -1;
                        if(isCurrentPlaying())
                            position = audioService.getPosition();
                        if(position != -1)
                            audioCacheService.setProgressAndState(uri, position, CacheItem.CacheState.DOWNLOADED);
                        else
                            audioCacheService.setState(uri, CacheItem.CacheState.DOWNLOADED);
                    }
                }
                return;
            }
            if("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action))
            {
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if(uri != null && uri.length() > 0 && uri.equals(getCurrentFile()))
                {
                    // Shows a temporary "deleted" message. After 4.5 seconds it is replaced by the
                    // real state: PLAYING or PAUSED from the player if it is bound, otherwise the
                    // state the cache now stores for the track.
                    showStatusMessage(context.getString(R.string.status_deleted));
                    if(handler != null)
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run()
                            {
                                // This runs later on the main thread, so both service fields are
                                // read again at that moment; either service may have been unbound
                                // in the meantime.
                                if(audioService != null)
                                {
                                    if(audioService.isPlaying())
                                        showStatus(CacheItem.CacheState.PLAYING);
                                    else
                                    if(audioService.isPaused())
                                        showStatus(CacheItem.CacheState.PAUSED);
                                    else
                                    if(audioCacheService != null)
                                        showStatus(audioCacheService.getState(getCurrentFile()));
                                } else
                                if(audioCacheService != null)
                                {
                                    showStatus(audioCacheService.getState(getCurrentFile()));
                                }
                                updateMenuItems();
                            }
                        }, 4500L);
                    // The toast is shown at once, while the status line keeps the deleted message
                    // until the delayed runnable replaces it.
                    Toast.makeText(Podcast_1607888292_91cafdc493_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
                return;
            }
            if("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action))
            {
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if(uri != null && uri.length() > 0 && uri.equals(getCurrentFile()))
                {
                    // A cancelled download shows the CANCELLED label, and the menu is refreshed so
                    // that Download can appear again.
                    showStatus(CacheItem.CacheState.CANCELLED);
                    updateMenuItems();
                }
                return;
            }
            if("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action))
            {
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if(uri != null && uri.length() > 0 && uri.equals(getCurrentFile()))
                {
                    // A non-empty error text from the service is shown inside the error_message
                    // string. With no text, the generic ERROR label is shown instead.
                    String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                    if(errorMessage != null && errorMessage.length() > 0)
                        showStatusMessage(context.getString(R.string.error_message, errorMessage));
                    else
                        showStatus(CacheItem.CacheState.ERROR);
                    updateMenuItems();
                }
                return;
            }
            if("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action))
            {
                // STATUS_CHANGE names the track in the FILE extra, not in FROM_URI as the other
                // cache actions do.
                String file = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
                if(file != null && file.length() > 0 && file.equals(getCurrentFile()))
                {
                    String status = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATUS");
                    if(status != null)
                    {
                        // Enum.valueOf throws IllegalArgumentException for any text that is not a
                        // CacheState constant name, so STATUS must carry the exact constant name.
                        CacheItem.CacheState cacheState = CacheItem.CacheState.valueOf(status);
                        showStatus(cacheState);
                        updateMenuItems();
                    }
                }
            }
        }
    }

    /**
     * Attached to the pause button in onCreate. updatePlayButtons also attaches it to the whole
     * buttons area while playback runs.
     */
    final class PauseClickListener
        implements View.OnClickListener
    {

        @Override
        public final void onClick(View view)
        {
            // pausePlayback does nothing unless the player is on this screen's track.
            pausePlayback();
        }

        private PauseClickListener()
        {
        }

    }

    /**
     * Attached to the play button in onCreate. updatePlayButtons also attaches it to the buttons
     * area whenever playback is not running.
     */
    final class PlayClickListener
        implements View.OnClickListener
    {

        @Override
        public final void onClick(View view)
        {
            // playerType is the preference read in each onStart, so a tap follows the user's
            // stream-or-download choice.
            playTrack(playerType);
            getActivityTitleForAnalytics();
        }

        private PlayClickListener()
        {
        }

    }

    /**
     * Handles broadcasts from the player service: state, position, track and error changes.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                int type = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev22397.app142262.extra.CURRENT_ITEM");
                // A state change applies to this screen only when all of these hold: it comes from
                // player type 2, the type this screen's play intents send; the playlist's current
                // index is the shown track; and the broadcast item is the same as the playlist's
                // current item. Any other state change means another track owns the player, so the
                // controls go back to the idle look.
                if(type == 2 && playlist != null && currentItem != null && playlist.getCurrentIndex() == trackIndex && currentItem.isSameAs(playlist.getCurrentItem()))
                {
                    AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                    // Pause is shown only for Playing. Paused, Stopped and Preparing all show
                    // Play.
                    updatePlayButtons(playbackState == AudioService.PlaybackState.Playing);
                    if(playbackState == AudioService.PlaybackState.Playing)
                    {
                        updateSeekBar();
                        stopBlink();
                        // While playing, a stored cache state other than NONE, such as STREAMING
                        // or DOWNLOADED, is shown in place of the plain PLAYING label.
                        showStatus(resolveCacheState(getCurrentFile(), CacheItem.CacheState.PLAYING));
                        updateGotoTrackItem();
                    } else
                    if(playbackState == AudioService.PlaybackState.Paused)
                    {
                        // In Paused the elapsed time blinks, which tells a pause apart from a stop
                        // at the same position.
                        startBlink();
                        showStatus(CacheItem.CacheState.PAUSED);
                    } else
                    if(playbackState == AudioService.PlaybackState.Stopped)
                    {
                        // A stop resets the seek bar to zero. The label again prefers a stored
                        // cache state over STOPPED, and showStatus renders STOPPED as empty text.
                        resetSeekBar();
                        stopBlink();
                        showStatus(resolveCacheState(getCurrentFile(), CacheItem.CacheState.STOPPED));
                    } else
                    if(playbackState == AudioService.PlaybackState.Preparing)
                    {
                        stopBlink();
                        if(playlist != null)
                        {
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            // Buffering is shown only for remote items that are not cached. For
                            // local, asset or cached items the status line is left unchanged while
                            // the player prepares.
                            if(audioItem != null && audioItem.isRemote() && (audioCacheService == null || !audioCacheService.isCached(audioItem.uri)))
                                showStatusMessage(getString(R.string.buffering));
                        }
                    }
                } else
                {
                    resetSeekBar();
                    updatePlayButtons(false);
                    stopBlink();
                }
            } else
            if("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action))
            {
                String file = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
                // isCurrentFile rejects null and empty names, so only positions for the shown
                // track move the seek bar.
                if(isCurrentFile(file))
                {
                    // The position is also stored in the cache, so when the episode is opened
                    // again restoreSeekProgress can put the seek bar back at this point.
                    int position = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
                    if(getSeekBar() != null)
                    {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    }
                    if(audioCacheService != null)
                        audioCacheService.setProgress(file, position);
                }
            } else
            if("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action))
            {
                // The screen follows the player to a new track only while the player holds this
                // playlist. An index equal to the shown one needs no redraw.
                int index = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", -1);
                if(index != trackIndex && isPlaylistActive())
                    showTrack(index);
            } else
            if("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action) && audioService != null)
                showStatus(CacheItem.CacheState.ERROR);
        }

    }

    /**
     * Handles broadcasts from the file downloader. Like the cache receiver, it drops events whose
     * FROM_URI is not the shown track.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS".equals(action))
            {
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if(uri != null && uri.length() > 0 && uri.equals(getCurrentFile()))
                {
                    long progressBytes = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.PROGRESS_BYTES", 0L);
                    long totalBytes = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.TOTAL_BYTES", 0L);
                    // With a known total size, the status line shows "x of y" and the progress bar
                    // is determinate. A total of 0, or a missing total, shows only the bytes
                    // received so far and leaves the bar untouched.
                    if(totalBytes > 0L)
                    {
                        showStatusMessage(TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
                        // Both byte counts go through the same conversion before reaching the
                        // int-based ProgressBar, so progress and max stay on one scale.
                        int progress = TimeFormatter.toProgressValue(progressBytes);
                        int max = TimeFormatter.toProgressValue(totalBytes);
                        // Looked up lazily because the bar sits in the controls layout that
                        // onCreate inflates from a ViewStub.
                        if(downloadProgress == null)
                            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
                        if(downloadProgress != null)
                        {
                            downloadProgress.setMax(max);
                            downloadProgress.setProgress(progress);
                            // Shown while incomplete and removed once progress reaches max.
                            downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
                        }
                    } else
                    {
                        showStatusMessage(TimeFormatter.formatProgress(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
                    }
                    // Refreshing the menu lets Cancel download appear as soon as bytes start
                    // arriving.
                    updateMenuItems();
                }
            } else
            if("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED".equals(action))
            {
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if(uri != null && uri.length() > 0 && uri.equals(getCurrentFile()))
                {
                    showStatus(CacheItem.CacheState.CANCELLED);
                    // After a cancel the bar is hidden, so a later download starts with a fresh
                    // bar.
                    hideDownloadProgress();
                    updateMenuItems();
                }
            } else
            if("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR".equals(action))
            {
                String uri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if(uri != null && uri.length() > 0 && uri.equals(getCurrentFile()))
                {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                    if(errorMessage != null && errorMessage.length() > 0)
                        showStatusMessage(context.getString(R.string.error_message, errorMessage));
                    else
                        showStatus(CacheItem.CacheState.ERROR);
                    // On an error the message or ERROR label replaces the byte count, and the
                    // partial bar is removed.
                    hideDownloadProgress();
                    updateMenuItems();
                }
            }
        }
    }


    /**
     * Sets defaults and builds the listeners, the two service connections, the blink timer and the
     * progress updater. This happens once per activity instance, before onCreate, and the same
     * objects are reused on every start/stop cycle.
     */
    public Podcast_1607888292_91cafdc493_Episode()
    {
        // -1 in activityIndex and trackIndex means "not resolved yet". onCreate, onStart and
        // showTrack test for this value.
        activityIndex = -1;
        trackIndex = -1;
        showShareItem = true;
        // STREAM is only the starting value; onStart replaces it with the saved preference.
        playerType = PlayerType.STREAM;
        handler = new Handler();
        // toolbarColor keeps this value if applyToolbarColor(-1) finds no toolbar theme attribute.
        toolbarColor = 0xdfffffff;
        playClickListener = new PlayClickListener();
        pauseClickListener = new PauseClickListener();
        // Receives the player service binding and reconciles its playlist with this screen's
        // playlist.
        audioServiceConnection = new ServiceConnection() {

            @Override
            public final void onServiceConnected(ComponentName name, IBinder service)
            {
                // serviceReference can yield null. The connection is then ignored and serviceBound stays
                // false, so onStart will not try to rebind until the flags are reset in onStop.
                audioService = (AudioService)((ServiceBinder)service).serviceReference.get();
                if(audioService == null)
                    return;
                serviceBound = true;
                updateSeekBar();
                // With no playlist of its own, the screen adopts the service's playlist only when
                // all of these hold: it is non-empty, it was started as player type 2, and its
                // className equals this activity's class name or contains its classNameFragment.
                // showTrack then jumps to the service's current track.
                if(playlist == null)
                {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if(servicePlaylist != null && servicePlaylist.size() > 0 && audioService.getPlayerType() == 2)
                    {
                        String className = Podcast_1607888292_91cafdc493_Episode.this.getClass().getName();
                        if(className.equals(servicePlaylist.className) || className.contains(servicePlaylist.classNameFragment))
                        {
                            playlist = servicePlaylist;
                            showTrack(playlist.getCurrentIndex());
                        }
                    }
                } else
                {
                    // With a playlist of its own, there are three cases. An empty service receives
                    // this playlist. A different playlist is replaced only when the service is
                    // idle. If the service holds the same playlist, this screen switches to the
                    // service's object, so it reads the service's current index and state.
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if(servicePlaylist == null || servicePlaylist.size() == 0)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    } else
                    if(!playlist.isSamePlaylist(servicePlaylist))
                    {
                        // Take over the service only if it is not busy with another playlist
                        if(servicePlaylist.state != AudioService.PlaybackState.Preparing && servicePlaylist.state != AudioService.PlaybackState.Playing && servicePlaylist.state != AudioService.PlaybackState.Paused)
                        {
                            audioService.setPlaylist(playlist);
                            audioService.playerType = 2;
                        }
                    } else
                    {
                        playlist = servicePlaylist;
                    }
                    // Rebuilds the options menu, so onPrepareOptionsMenu sees the connected
                    // service and can show Go to current track.
                    supportInvalidateOptionsMenu();
                    // Paused on the track shown here: the elapsed time blinks.
                    if(audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.state == AudioService.PlaybackState.Paused)
                    {
                        AudioItem audioItem = playlist.getCurrentItem();
                        if(audioItem != null && audioItem.isSameAs(audioService.getCurrentItem()))
                            startBlink();
                    }
                }
            }

            @Override
            public final void onServiceDisconnected(ComponentName name)
            {
                // Both fields are cleared together; isCurrentPlaying and the other checks treat a
                // null service as "not playing here".
                serviceBound = false;
                audioService = null;
            }
        };
        // Receives the cache service binding, then refreshes the cache-dependent parts of the
        // screen that were skipped while the service was missing.
        audioCacheServiceConnection = new ServiceConnection() {

            @Override
            public final void onServiceConnected(ComponentName name, IBinder service)
            {
                audioCacheService = (AudioCacheService)((ServiceBinder)service).serviceReference.get();
                // cacheBound is set before the null check. A null reference therefore still counts
                // as bound, and onStart does not bind again until onStop clears the flags.
                cacheBound = true;
                if(audioCacheService == null)
                    return;
                // Points the service at the shared cache file, then preloads this podcast's own
                // cache file. A LOADED broadcast for either name refreshes the menu.
                audioCacheService.setCurrentFile("audio_cache.dat");
                audioCacheService.preload("Podcast_1607888292_91cafdc493_cache.dat");
                if(playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if(audioItem != null)
                    {
                        updateCacheStatus(audioItem.uri);
                        // Saved progress is restored only when the player is not on this track.
                        // For the current track, updateSeekBar shows the player's live position
                        // instead.
                        boolean isCurrent = false;
                        if(audioService != null)
                            isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
                        if(!isCurrent)
                            restoreSeekProgress(audioItem.uri);
                    }
                    // The menu is refreshed even when the item lookup fails, because the service's
                    // arrival alone can change which entries apply.
                    updateMenuItems();
                }
            }

            @Override
            public final void onServiceDisconnected(ComponentName name)
            {
                cacheBound = false;
                audioCacheService = null;
            }
        };
        // Each tick of the timer swaps the elapsed-time text between visible and invisible.
        // timeVisible flips every tick, so the ticks alternate.
        blinkTimer = new BlinkTimer(new Runnable() {

            @Override
            public final void run()
            {
                // timeCurrentText is found lazily by setCurrentTime; until that happens the ticks
                // do nothing.
                if(timeCurrentText != null)
                {
                    TextView view;
                    int visibility;
                    // INVISIBLE keeps the text's space, so the row does not shift while blinking.
                    if(timeVisible)
                    {
                        view = timeCurrentText;
                        visibility = View.VISIBLE;
                    } else
                    {
                        view = timeCurrentText;
                        visibility = View.INVISIBLE;
                    }
                    view.setVisibility(visibility);
                    timeVisible = !timeVisible;
                }
            }
        });
        // Moves the seek bar once a second while the player runs. It reposts itself only while the
        // service is playing, so a pause or stop ends the loop with the last position left in
        // place. It writes positions only when the player is on this track, but it keeps looping
        // while the service plays any track.
        progressUpdater = new Runnable() {

            @Override
            public final void run()
            {
                if(seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused()))
                {
                    boolean isCurrent = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
                    if(isCurrent)
                    {
                        int position = audioService.getPosition();
                        // A position of 0 or less is shown as "0:00" with the bar at the start.
                        if(position > 0)
                        {
                            seekBar.setProgress(position);
                            setCurrentTime(TimeFormatter.format(position));
                        } else
                        {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                    if(audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        };
    }

    /**
     * onStop clears seekBar, so after a restart this finds the view again.
     */
    private SeekBar getSeekBar()
    {
        if(seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        return seekBar;
    }

    /**
     * Returns the stored cache state, or the fallback when that state is NONE. For example, NONE
     * with fallback PLAYING gives PLAYING, and DOWNLOADED gives DOWNLOADED. An unbound cache
     * counts as NONE.
     */
    private CacheItem.CacheState resolveCacheState(String file, CacheItem.CacheState fallback)
    {
        CacheItem.CacheState cacheState;
        if(audioCacheService != null)
            cacheState = audioCacheService.getState(file);
        else
            cacheState = CacheItem.CacheState.NONE;
        if(cacheState != CacheItem.CacheState.NONE)
            return cacheState;
        return fallback;
    }

    /**
     * Applies one color to the control icons and the text in the header and controls. -1 means the
     * color comes from the text color of the toolbar_theme attribute. If that attribute resolves
     * to 0, toolbarColor keeps its previous value.
     */
    private void applyToolbarColor(int color)
    {
        if(color == -1)
        {
            int themeResId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if(themeResId != 0)
                toolbarColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, themeResId));
        } else
        {
            toolbarColor = color;
        }
        ImageView playImage = (ImageView)findViewById(R.id.play);
        if(playImage != null)
            playImage.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        ImageView pauseImage = (ImageView)findViewById(R.id.pause);
        if(pauseImage != null)
            pauseImage.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        TextView timeCurrentView = (TextView)findViewById(R.id.time_current);
        if(timeCurrentView != null)
            timeCurrentView.setTextColor(toolbarColor);
        TextView statusView = (TextView)findViewById(R.id.status_text);
        if(statusView != null)
            statusView.setTextColor(toolbarColor);
        TextView timeTotalView = (TextView)findViewById(R.id.time_total);
        if(timeTotalView != null)
            timeTotalView.setTextColor(toolbarColor);
        TextView trackView = (TextView)findViewById(R.id.track_text);
        if(trackView != null)
            trackView.setTextColor(toolbarColor);
        TextView dateView = (TextView)findViewById(R.id.date_text);
        if(dateView != null)
            dateView.setTextColor(toolbarColor);
    }

    /**
     * Keeps any id from appearing twice in the context menu.
     */
    private static void addMenuItemIfAbsent(ContextMenu menu, int id, int titleRes)
    {
        if(menu.findItem(id) == null)
            menu.add(0, id, 0, titleRes);
    }

    /**
     * Same lookup as resolveCacheState without a fallback: an unbound cache gives NONE.
     */
    private CacheItem.CacheState getCacheStatus(String file)
    {
        CacheItem.CacheState cacheState;
        if(audioCacheService != null)
            cacheState = audioCacheService.getState(file);
        else
            cacheState = CacheItem.CacheState.NONE;
        return cacheState;
    }

    /**
     * Returns the URI of the item at trackIndex, or an empty string when there is no playlist or
     * no item. Broadcast filters and every cache call use this value as the track's key.
     */
    private String getCurrentFile()
    {
        if(playlist != null)
        {
            AudioItem audioItem = playlist.getItem(trackIndex);
            if(audioItem != null)
                return audioItem.uri;
        }
        return "";
    }

    /**
     * This value becomes SEEK_TO in play intents, so playback starts wherever the bar shows.
     * Without a bar it is 0.
     */
    private int getSeekPosition()
    {
        if(getSeekBar() != null)
            return seekBar.getProgress();
        return 0;
    }

    private void hideDownloadProgress()
    {
        if(downloadProgress == null)
            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
        if(downloadProgress != null)
            downloadProgress.setVisibility(View.GONE);
    }

    private boolean isCurrentFile(String file)
    {
        return file != null && file.length() > 0 && file.equals(getCurrentFile());
    }

    /**
     * True when the player holds this playlist and its index is the shown track, whether it is
     * playing, paused or stopped.
     */
    private boolean isCurrentPlaying()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
    }

    private boolean isCurrentTrack()
    {
        // Compares only the playlist's own current index and does not consult the service.
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    private boolean isPlaylistActive()
    {
        // True when the bound player holds this playlist, whichever track it is on.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Unbound counts as neither queued nor downloading, so Cancel download stays hidden.
     */
    private boolean isQueuedOrDownloading(String file)
    {
        if(audioCacheService == null)
            return false;
        CacheItem.CacheState cacheState = audioCacheService.getState(file);
        return cacheState == CacheItem.CacheState.QUEUED || cacheState == CacheItem.CacheState.DOWNLOADING;
    }

    /**
     * Stores PAUSED in the cache first and then sends PAUSE to the player. Nothing happens when
     * the player is on another track or playlist.
     */
    private void pausePlayback()
    {
        if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex)
        {
            if(audioCacheService != null)
                audioCacheService.setState(getCurrentFile(), CacheItem.CacheState.PAUSED);
            startService(new Intent("com.mivorio.dev22397.app142262.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
        }
    }

    /**
     * Decision order: local file, resource or live stream plays directly. A remote file needs the
     * cache service. Cached audio plays from the cache; otherwise
     * the STREAM preference streams it, and any other preference queues a download.
     */
    private void playTrack(PlayerType playMode)
    {
        if(playlist == null || !playlist.isValidIndex(trackIndex))
            return;
        // The bound player receives this playlist and is made active before the item is checked.
        // This happens even on paths that end in a download or an error toast.
        if(audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setActive(true);
        }
        AudioItem audioItem = playlist.getItem(trackIndex);
        if(audioItem == null)
            return;
        // These kinds play without the cache, so they skip the cache-availability check below.
        if(audioItem.isLocal() || audioItem.isAsset() || audioItem.isLiveStream())
        {
            Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            // The seek position is sent as SEEK_TO and also stored as the saved progress for this
            // URI.
            int position = getSeekPosition();
            intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", position);
            if(audioCacheService != null)
                audioCacheService.setProgress(audioItem.uri, position);
            showStatus(CacheItem.CacheState.PLAYING);
            startPlayerService(intent);
            return;
        }
        // Remote files need the cache service in every case: to test for a local copy, to stream,
        // or to download.
        if(audioCacheService == null)
        {
            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            return;
        }
        if(audioCacheService.isCached(audioItem.uri))
        {
            Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            int position = getSeekPosition();
            intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", position);
            audioCacheService.setProgress(audioItem.uri, position);
            CacheItem.CacheState cacheState;
            // If the player is already streaming this same file, the label says STREAMING even
            // though a cached copy now exists.
            if(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming())
                cacheState = CacheItem.CacheState.STREAMING;
            else
                cacheState = CacheItem.CacheState.PLAYING;
            showStatus(cacheState);
            startPlayerService(intent);
            return;
        }
        if(playMode == PlayerType.STREAM)
        {
            Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            int position = getSeekPosition();
            intent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", position);
            audioCacheService.setProgress(audioItem.uri, position);
            CacheItem.CacheState cacheState;
            // The reverse case: if the player already plays this file from a local copy, the label
            // says PLAYING instead of STREAMING.
            if(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocal())
                cacheState = CacheItem.CacheState.PLAYING;
            else
                cacheState = CacheItem.CacheState.STREAMING;
            showStatus(cacheState);
            startPlayerService(intent);
            return;
        }
        // Remaining case: remote, not cached, and a preference other than STREAM. A download is
        // queued only when canDownload allows it; otherwise the tap does nothing.
        if(canDownload(audioItem.uri))
        {
            String url = audioItem.uri;
            if(url != null && url.length() > 0)
            {
                if(StorageUtils.isExternalStorageAvailable())
                {
                    // Progress is saved before queueing, so playback after the download can resume
                    // at the same point.
                    audioCacheService.setProgress(audioItem.uri, getSeekPosition());
                    if(!audioCacheService.queueDownload(url, true))
                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Unlike updateSeekBar, this does not stop progressUpdater; a reset while playing is followed
     * by the next tick.
     */
    private void resetSeekBar()
    {
        if(seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    /**
     * Only a stored progress above zero moves the bar. Zero or no entry leaves the bar as it is.
     */
    private void restoreSeekProgress(String file)
    {
        if(audioCacheService != null)
        {
            int position = audioCacheService.getProgress(file);
            if(position > 0 && getSeekBar() != null)
            {
                seekBar.setProgress(position);
                setCurrentTime(TimeFormatter.format(position));
            }
        }
    }

    private void setCurrentTime(String text)
    {
        if(timeCurrentText == null)
            timeCurrentText = (TextView)findViewById(R.id.time_current);
        if(timeCurrentText != null)
            timeCurrentText.setText(text);
    }

    private void setTotalTime(String text)
    {
        if(timeTotalText == null)
            timeTotalText = (TextView)findViewById(R.id.time_total);
        if(timeTotalText != null)
            timeTotalText.setText(text);
    }

    /**
     * STOPPED and READY show an empty status line. Every other state shows its label.
     */
    private void showStatus(CacheItem.CacheState cacheState)
    {
        if(statusText == null)
            statusText = (TextView)findViewById(R.id.status_text);
        if(statusText != null)
        {
            if(cacheState != CacheItem.CacheState.STOPPED && cacheState != CacheItem.CacheState.READY)
                statusText.setText(cacheState.getLabel(this));
            else
                statusText.setText("");
        }
    }

    private void showStatusMessage(String text)
    {
        if(statusText == null)
            statusText = (TextView)findViewById(R.id.status_text);
        if(statusText != null)
            statusText.setText(text);
    }

    /**
     * Draws every field of the track at index and makes it the shown track. trackIndex changes
     * only when the playlist has an item there, so an invalid index leaves the screen unchanged.
     */
    private void showTrack(int index)
    {
        if(playlist == null)
            return;
        AudioItem audioItem = playlist.getItem(index);
        if(audioItem == null)
            return;
        trackIndex = index;
        String title = audioItem.title;
        String description = audioItem.description;
        String dateText = "";
        if(audioItem.date != null && audioItem.date.length() > 0)
        {
            // A parsable date becomes a relative phrase, abbreviated, with a minute as the finest
            // unit. Text that cannot be parsed is shown as is.
            Date published = DateParser.parse(audioItem.date);
            Date now = new Date();
            if(published != null)
                dateText = DateUtils.getRelativeTimeSpanString(published.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            else
                dateText = audioItem.date;
        }
        TextView titleView = (TextView)findViewById(R.id.title_text);
        if(titleView != null)
            titleView.setText(title);
        TextView trackView = (TextView)findViewById(R.id.track_text);
        if(trackIndex != -1 && playlist != null)
        {
            // The position is shown 1-based: index 0 in a list of 12 reads as "1" of "12". The
            // text hides when trackIndex is -1.
            String trackText = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
            if(trackView != null)
            {
                trackView.setText(trackText);
                trackView.setVisibility(View.VISIBLE);
            }
        } else
        if(trackView != null)
        {
            trackView.setVisibility(View.GONE);
        }
        TextView dateView = (TextView)findViewById(R.id.date_text);
        if(dateText != null && dateText.length() > 0)
        {
            if(dateView != null)
            {
                dateView.setText(dateText);
                dateView.setVisibility(View.VISIBLE);
            }
        } else
        if(dateView != null)
        {
            dateView.setVisibility(View.GONE);
        }
        TextView descriptionView = (TextView)findViewById(R.id.description_text);
        // A null description shows the no_description string. An empty description is shown as
        // empty text.
        if(descriptionView != null)
            descriptionView.setText(description == null ? getString(R.string.no_description) : description);
        TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistView = (TextView)findViewById(R.id.artist_text);
        // The artist heading, divider line and text are shown or hidden together, so an empty
        // heading is never left on screen.
        String artist = audioItem.artist != null ? audioItem.artist : "";
        if(artist.length() > 0)
        {
            if(artistHeading != null)
                artistHeading.setVisibility(View.VISIBLE);
            if(artistLine != null)
                artistLine.setVisibility(View.VISIBLE);
            if(artistView != null)
            {
                artistView.setText(artist);
                artistView.setVisibility(View.VISIBLE);
            }
        } else
        {
            if(artistHeading != null)
                artistHeading.setVisibility(View.GONE);
            if(artistLine != null)
                artistLine.setVisibility(View.GONE);
            if(artistView != null)
                artistView.setVisibility(View.GONE);
        }
        updateCacheStatus(audioItem.uri);
        // The byte progress bar stays only while this track is downloading.
        if(getCacheStatus(audioItem.uri) != CacheItem.CacheState.DOWNLOADING)
            hideDownloadProgress();
        // The seek bar maximum is the duration times 1000, so 90 gives 90000. A duration of 0 or
        // less leaves the previous maximum in place.
        if(audioItem.duration > 0)
        {
            setTotalTime(TimeFormatter.formatDuration(audioItem.duration));
            if(getSeekBar() != null)
                seekBar.setMax(audioItem.duration * 1000);
        }
        // The saved position is restored first. syncPlaybackState then overrides it with the live
        // position when the player is on this track.
        restoreSeekProgress(audioItem.uri);
        updateGotoTrackItem();
        updateMenuItems();
        syncPlaybackState();
        // The returned title is not used here.
        getActivityTitleForAnalytics();
        new StringBuilder("Podcast (").append(AppHelper.getActivityTitle(this, activityIndex)).append(")");
    }

    /**
     * Blinking needs the time view; until setCurrentTime has found it, nothing starts. The text
     * starts visible.
     */
    private void startBlink()
    {
        if(blinkTimer != null && timeCurrentText != null)
        {
            blinkTimer.start();
            timeCurrentText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * startService keeps the player running after this screen unbinds. The bind happens only once;
     * later calls just refresh the seek bar.
     */
    private void startPlayerService(Intent intent)
    {
        startService(intent);
        if(!serviceBound)
        {
            // bindRequested is set before the connection arrives, so onStop still unbinds if the
            // screen stops before onServiceConnected runs.
            bindRequested = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else
        {
            updateSeekBar();
        }
    }

    /**
     * Leaves the text visible, whatever phase the timer stopped in.
     */
    private void stopBlink()
    {
        if(blinkTimer != null)
            blinkTimer.stop();
        if(timeCurrentText != null)
            timeCurrentText.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the player's current state directly, as the STATE_CHANGED branch of
     * AudioServiceReceiver does. This way a newly shown track matches the player without waiting
     * for a broadcast. It does nothing while the player is unbound.
     */
    private void syncPlaybackState()
    {
        if(audioService != null)
        {
            // When another track or playlist owns the player, this track shows Play with steady
            // text.
            if(!isCurrentPlaying())
            {
                updatePlayButtons(false);
                stopBlink();
                return;
            }
            updatePlayButtons(audioService.isPlaying());
            AudioService.PlaybackState playbackState = audioService.getState();
            if(playbackState == AudioService.PlaybackState.Playing)
            {
                updateSeekBar();
                stopBlink();
                showStatus(resolveCacheState(getCurrentFile(), CacheItem.CacheState.PLAYING));
            } else
            if(playbackState == AudioService.PlaybackState.Paused)
            {
                startBlink();
                showStatus(CacheItem.CacheState.PAUSED);
            } else
            if(playbackState == AudioService.PlaybackState.Stopped)
            {
                resetSeekBar();
                stopBlink();
                showStatus(resolveCacheState(getCurrentFile(), CacheItem.CacheState.STOPPED));
            } else
            if(playbackState == AudioService.PlaybackState.Preparing)
            {
                stopBlink();
                if(playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if(audioItem != null && audioItem.isRemote() && (audioCacheService == null || !audioCacheService.isCached(audioItem.uri)))
                        showStatusMessage(getString(R.string.buffering));
                }
            }
        }
    }

    private void updateCacheStatus(String file)
    {
        if(audioCacheService != null)
            showStatus(audioCacheService.getState(file));
    }

    /**
     * Shows Go to current track when the player holds this playlist and the playlist's current
     * index differs from the shown track. The menu is rebuilt only when visibility actually
     * changes.
     */
    private void updateGotoTrackItem()
    {
        if(gotoTrackItem != null)
        {
            boolean visible = gotoTrackItem.isVisible();
            boolean shouldShow = audioService != null && trackIndex != -1 && isPlaylistActive() && !isCurrentTrack();
            if(visible != shouldShow)
            {
                gotoTrackItem.setVisible(shouldShow);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Shows Download, Cancel and Delete by the same rules as onPrepareOptionsMenu, but does not
     * read downloadEnabled. It rebuilds the menu once, and only if some entry changed.
     */
    private void updateMenuItems()
    {
        boolean changed = false;
        if(audioCacheService != null && playlist != null)
        {
            String file = getCurrentFile();
            AudioItem audioItem = playlist.getItem(trackIndex);
            // Only remote items take part in download and delete. Local and asset items keep all
            // three entries hidden.
            boolean notCached = audioItem != null && audioItem.isRemote() && !audioCacheService.isCached(file);
            if(downloadItem != null)
            {
                boolean visible = downloadItem.isVisible();
                // Download shows when the item is remote, not cached, and not queued, downloading,
                // downloaded or playing.
                boolean shouldShow = notCached && canDownload(file);
                if(visible != shouldShow)
                {
                    downloadItem.setVisible(shouldShow);
                    changed = true;
                }
            }
            if(cancelDownloadItem != null)
            {
                boolean visible = cancelDownloadItem.isVisible();
                boolean shouldShow = notCached && isQueuedOrDownloading(file);
                if(visible != shouldShow)
                {
                    cancelDownloadItem.setVisible(shouldShow);
                    changed = true;
                }
            }
            if(deleteItem != null)
            {
                boolean visible = deleteItem.isVisible();
                boolean shouldShow = audioItem != null && audioItem.isRemote() && audioCacheService.isCached(getCurrentFile());
                if(visible != shouldShow)
                {
                    deleteItem.setVisible(shouldShow);
                    changed = true;
                }
            }
        } else
        {
            // Without the cache service or a playlist, all three entries are hidden.
            if(downloadItem != null && downloadItem.isVisible())
            {
                downloadItem.setVisible(false);
                changed = true;
            }
            if(cancelDownloadItem != null && cancelDownloadItem.isVisible())
            {
                cancelDownloadItem.setVisible(false);
                changed = true;
            }
            if(deleteItem != null && deleteItem.isVisible())
            {
                deleteItem.setVisible(false);
                changed = true;
            }
        }
        if(changed)
            supportInvalidateOptionsMenu();
    }

    /**
     * The whole buttons area acts as a toggle: pause while playing, play otherwise. Play and pause
     * are never shown together.
     */
    private void updatePlayButtons(boolean playing)
    {
        // Lazily found because these views come from the stub inflated in onCreate.
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
        // Swapping the listener on the whole buttons area makes it a single toggle.
        if(buttonsView != null)
            buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
        if(playButton != null)
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        if(pauseButton != null)
            pauseButton.setVisibility(!playing ? View.GONE : View.VISIBLE);
    }

    /**
     * Re-finds the seek bar on every call. When the player is prepared on this track, the bar
     * shows its live duration and position and the once-a-second updater starts if it is playing.
     * Otherwise the bar shows the progress saved in the cache, or 0.
     */
    private void updateSeekBar()
    {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null && audioService != null)
        {
            boolean isCurrent = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
            if(audioService.isPrepared() && isCurrent)
            {
                // Here the maximum comes from the player's duration, replacing the one showTrack
                // derived from the item.
                seekBar.setMax(audioService.getDuration());
                int position = audioService.getPosition();
                if(position > 0)
                {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                } else
                {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int duration = audioService.getDuration();
                // The total time is also taken from the player; a duration of 0 or less shows
                // "0:00".
                setTotalTime(duration > 0 ? TimeFormatter.format(duration) : "0:00");
                if(audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000L);
            } else
            {
                AudioItem audioItem = null;
                if(playlist != null)
                    audioItem = playlist.getItem(trackIndex);
                if(audioCacheService != null && audioItem != null)
                {
                    int position = audioCacheService.getProgress(audioItem.uri);
                    String timeText;
                    if(position > 0)
                    {
                        seekBar.setProgress(position);
                        timeText = TimeFormatter.format(position);
                    } else
                    {
                        seekBar.setProgress(0);
                        timeText = "0:00";
                    }
                    setCurrentTime(timeText);
                } else
                {
                    seekBar.setProgress(0);
                }
            }
            // A user drag seeks the player only when it is on this track. The time text and saved
            // progress update in every case, so a later play starts from the dragged point through
            // SEEK_TO.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    if(fromUser && audioService != null)
                    {
                        if(playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex)
                            audioService.seekTo(progress);
                        setCurrentTime(TimeFormatter.format(progress));
                        if(audioCacheService != null)
                            audioCacheService.setProgress(getCurrentFile(), progress);
                    }
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekBar)
                {
                }

                @Override
                public final void onStopTrackingTouch(SeekBar seekBar)
                {
                }
            });
            // Pause shows only when the service is playing this very track.
            updatePlayButtons(audioService.isPlaying() && isCurrent);
        }
    }

    /**
     * Allows a download unless the stored state is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING. For
     * example, NONE, CANCELLED and ERROR allow it. An unbound cache gives false.
     */
    private boolean canDownload(String file)
    {
        if(audioCacheService == null)
            return false;
        CacheItem.CacheState cacheState = audioCacheService.getState(file);
        return cacheState != CacheItem.CacheState.QUEUED && cacheState != CacheItem.CacheState.DOWNLOADING && cacheState != CacheItem.CacheState.DOWNLOADED && cacheState != CacheItem.CacheState.PLAYING;
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Podcast_1607888292_91cafdc493_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Podcast Episode";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    /**
     * The possible parent screens are listed in an array resource, not in code.
     */
    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        // parentChecker is a static helper shared by all instances; the "material" key is passed
        // as is.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // finish runs before the superclass handles back, so the activity ends even if the
        // superclass would do something else.
        finish();
        super.onBackPressed();
    }

    /**
     * Ids 11 to 19 are the entries added in onCreateContextMenu. Cases that return skip the
     * analytics call at the end. Case 11 after queueing, 14 and 15 break and reach it.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
        default:
            return super.onContextItemSelected(item);

        case 11:
            if(playlist != null)
            {
                AudioItem audioItem = playlist.getItem(trackIndex);
                if(audioItem != null)
                {
                    int requestCode = RequestCodes.next();
                    // The PendingIntent rebuilds playback of this playlist and track, so the cache
                    // service can start playing when the download finishes even if this screen is
                    // gone.
                    PendingIntent pendingIntent = Podcast_1607888292_91cafdc493.createPlayPendingIntent(this, playlist, trackIndex, audioItem.title, requestCode);
                    if(audioCacheService != null)
                    {
                        // When the cache is unbound, the same download-and-play request goes to
                        // the service as a started intent that carries the PendingIntent.
                        audioCacheService.queueDownloadWithOptions(getCurrentFile(), false, true, pendingIntent);
                    } else
                    {
                        Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                        intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                        intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", pendingIntent);
                        startService(intent);
                    }
                    break;
                }
            }
            return true;

        case 12:
            if(audioCacheService != null)
            {
                // A plain download without autoplay, either direct or by intent.
                audioCacheService.queueDownload(getCurrentFile(), false);
            } else
            {
                Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                startService(intent);
            }
            return true;

        case 13:
            if(audioCacheService != null)
                audioCacheService.cancelDownload(getCurrentFile());
            return true;

        case 14:
            // Case 14 always streams, whatever the preference; case 15 follows the preference.
            playTrack(PlayerType.STREAM);
            break;

        case 15:
            playTrack(playerType);
            break;

        case 16:
            if(isCurrentPlaying())
                pausePlayback();
            return true;

        case 17:
            if(isPlaylistActive())
            {
                Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                startService(intent);
            }
            return true;

        case 18:
            // Rewind acts only while the player holds this playlist. The player seeks only when it
            // is on this track, but the saved progress and the bar reset in both cases.
            if(isPlaylistActive())
            {
                if(isCurrentPlaying())
                    audioService.seekTo(0);
                if(audioCacheService != null)
                    audioCacheService.setProgress(getCurrentFile(), 0);
                if(getSeekBar() != null)
                {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }
            return true;

        case 19:
            if(audioCacheService != null)
            {
                // Deletion is confirmed by the DELETED broadcast, which updates the status line
                // and menu.
                audioCacheService.deleteCache(getCurrentFile());
            } else
            {
                Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                startService(intent);
            }
            return true;
        }
        getActivityTitleForAnalytics();
        return true;
    }

    /**
     * Inflates the controls into the ViewStub, then wires play, pause and the buttons area to
     * click listeners and to the context menu opened by a long press. It then resolves the track
     * from saved state or the launching intent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1607888292_91cafdc493_activity_title);
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if(stub != null)
        {
            stub.setLayoutResource(R.layout.episode_controls);
            // NO_ID keeps the inflated layout's own root id instead of replacing it with the
            // stub's id.
            stub.setInflatedId(View.NO_ID);
            if(stub.inflate() == null)
                stub.setVisibility(View.GONE);
        }
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null)
        {
            playButton.setOnClickListener(playClickListener);
            // A long press on any of these views opens the context menu built in
            // onCreateContextMenu.
            registerForContextMenu(playButton);
        }
        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null)
        {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if(buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
        if(buttonsView != null)
            registerForContextMenu(buttonsView);
        // Resolved once; activityIndex feeds the activity name used for this screen.
        if(activityIndex == -1)
            activityIndex = AppHelper.getActivityIndex(this, "com.mivorio.dev22397.app142262.Podcast_1607888292_91cafdc493");
        // Restores the shown track. It is drawn here only if a playlist is already set; otherwise
        // onStart draws it once the playlist is loaded.
        if(savedInstanceState != null)
        {
            trackIndex = savedInstanceState.getInt("Track");
            if(playlist != null && trackIndex != -1)
                showTrack(trackIndex);
        }
        // With a playlist but no saved track, the playlist is taken again from the manager and the
        // intent's TRACK_INDEX is shown.
        if(playlist != null && trackIndex == -1)
        {
            Intent intent = getIntent();
            if(intent != null)
            {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1607888292_91cafdc493_PlaylistManager.getCurrentPlaylist();
                showTrack(index);
            }
        }
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
        // The hardware volume keys control playback volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // -1 takes the text color from the toolbar theme until onToolbarSwatchReady supplies a
        // color.
        applyToolbarColor(-1);
    }

    /**
     * Builds the context menu from the current cache and player state. Everything besides the
     * header title depends on both the cache service and a playlist being present.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        if(menu == null)
            return;
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if(audioCacheService != null && playlist != null)
        {
            AudioItem audioItem = playlist.getItem(trackIndex);
            // Remote items that are not cached get download, cancel and stream entries. Cached or
            // non-remote items get play, pause and stop entries instead.
            if(audioItem != null && audioItem.isRemote() && !audioCacheService.isCached(getCurrentFile()))
            {
                // Download entries also need downloadEnabled, the static switch shared by this
                // screen's menus.
                if(downloadEnabled && canDownload(getCurrentFile()))
                {
                    addMenuItemIfAbsent(menu, 11, R.string.audio_context_menu_download_and_play);
                    addMenuItemIfAbsent(menu, 12, R.string.audio_context_menu_download);
                }
                if(isQueuedOrDownloading(getCurrentFile()))
                    addMenuItemIfAbsent(menu, 13, R.string.audio_context_menu_cancel_download);
                String file = getCurrentFile();
                boolean canStream = false;
                if(audioCacheService != null)
                {
                    CacheItem.CacheState cacheState = audioCacheService.getState(file);
                    // Stream is offered only when the stored state is not STREAMING, DOWNLOADING,
                    // DOWNLOADED, PLAYING or PAUSED.
                    canStream = cacheState != CacheItem.CacheState.STREAMING && cacheState != CacheItem.CacheState.DOWNLOADING && cacheState != CacheItem.CacheState.DOWNLOADED && cacheState != CacheItem.CacheState.PLAYING && cacheState != CacheItem.CacheState.PAUSED;
                }
                if(canStream)
                    addMenuItemIfAbsent(menu, 14, R.string.audio_context_menu_stream);
                if(isCurrentPlaying() && audioService.isPlaying())
                    addMenuItemIfAbsent(menu, 16, R.string.audio_context_menu_pause);
                if(isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused()))
                    addMenuItemIfAbsent(menu, 17, R.string.audio_context_menu_stop);
            } else
            if(audioService == null)
            {
                // With the player unbound, isCurrentPlaying is false, so Play is added and
                // isPlaying is never evaluated.
                if(!isCurrentPlaying() || !audioService.isPlaying())
                    addMenuItemIfAbsent(menu, 15, R.string.audio_context_menu_play);
            } else
            {
                if(!isCurrentPlaying() || !audioService.isPlaying())
                    addMenuItemIfAbsent(menu, 15, R.string.audio_context_menu_play);
                if(isCurrentPlaying() && audioService.isPlaying())
                    addMenuItemIfAbsent(menu, 16, R.string.audio_context_menu_pause);
                if(isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused()))
                    addMenuItemIfAbsent(menu, 17, R.string.audio_context_menu_stop);
            }
            // Rewind appears only when the bar has moved past zero.
            if(seekBar != null && seekBar.getProgress() > 0)
                addMenuItemIfAbsent(menu, 18, R.string.audio_context_menu_rewind);
            // Delete is offered for any cached file here, while the options menu also requires the
            // item to be remote.
            if(audioCacheService.isCached(getCurrentFile()))
                addMenuItemIfAbsent(menu, 19, R.string.audio_context_menu_delete);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
        // These references are kept, so updateMenuItems and onPrepareOptionsMenu can later toggle
        // the entries without searching the menu again.
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        if(showShareItem)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null)
            {
                // Keeps share in the toolbar.
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(shareItem != null)
                {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else
        {
            // With showShareItem false, the share entry is removed from the menu entirely.
            menu.removeItem(R.id.share);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, true);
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
        // Stopping the blink timer ends its ticks; otherwise they would keep changing the time
        // view after the activity is destroyed.
        super.onDestroy();
        if(blinkTimer != null)
            blinkTimer.stop();
    }

    /**
     * Adopts the manager's current playlist when it has one. An index of -1 keeps the track
     * already shown.
     */
    @Override
    public void onNewIntent(Intent intent)
    {
        if(intent != null)
        {
            setIntent(intent);
            Playlist currentPlaylist = Podcast_1607888292_91cafdc493_PlaylistManager.getCurrentPlaylist();
            if(currentPlaylist != null)
                playlist = currentPlaylist;
            int index = intent.getIntExtra("TRACK_INDEX", -1);
            if(index != -1)
                showTrack(index);
        }
    }

    /**
     * Preferences and Share set intent and break to the shared startActivity at the end. Every
     * other case returns on its own.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent intent;
        switch(item.getItemId())
        {
        default:
            return super.onOptionsItemSelected(item);

        case R.id.cancel_download:
            if(audioCacheService != null)
                audioCacheService.cancelDownload(getCurrentFile());
            return true;

        case R.id.delete:
            if(audioCacheService != null)
            {
                audioCacheService.deleteCache(getCurrentFile());
            } else
            {
                Intent deleteIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                deleteIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                startService(deleteIntent);
            }
            return true;

        case R.id.download:
            if(audioCacheService != null)
            {
                audioCacheService.queueDownload(getCurrentFile(), false);
            } else
            {
                Intent downloadIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentFile());
                downloadIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                startService(downloadIntent);
            }
            return true;

        // Jumps to the playlist's current track. Without a playlist, or with no current index, it
        // shows a toast instead.
        case R.id.goto_current_track:
            if(playlist != null)
            {
                int current = playlist.getCurrentIndex();
                if(current != -1)
                {
                    showTrack(current);
                    return true;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                return true;
            } else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return true;
            }

        case R.id.preferences:
            intent = new Intent(this, PodcastPreferences.class);
            break;

        case R.id.rewind:
            if(isPlaylistActive())
            {
                if(isCurrentPlaying())
                    audioService.seekTo(0);
                if(audioCacheService != null)
                    audioCacheService.setProgress(getCurrentFile(), 0);
                if(getSeekBar() != null)
                {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }
            return true;

        // Builds text in the form title (artist, album, date) followed by the URI. For example,
        // artist "A" and album "B" with no date give "T (A, B) uri". A date that cannot be parsed
        // is left out. The parenthesis group appears only when artist, album or date is non-empty.
        case R.id.share:
            String shareText = "";
            String subject = getTitle().toString();
            if(playlist != null)
            {
                AudioItem audioItem = playlist.getItem(trackIndex);
                if(audioItem != null)
                {
                    String text = audioItem.title;
                    String artist = audioItem.artist;
                    String album = audioItem.album;
                    String date = audioItem.date;
                    boolean hasArtist = artist != null && artist.length() > 0;
                    boolean hasAlbum = album != null && album.length() > 0;
                    boolean hasDate = date != null && date.length() > 0;
                    if(hasArtist || hasAlbum || hasDate)
                    {
                        text = text + " (";
                        if(hasArtist)
                        {
                            text = text + artist;
                            if(hasAlbum)
                                text = text + ", " + album;
                            if(hasDate)
                            {
                                Date parsed = DateParser.parse(date);
                                if(parsed != null)
                                    text = text + ", " + DateUtils.formatDateTime(this, parsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        } else
                        if(hasAlbum)
                        {
                            text = text + album;
                            if(hasDate)
                            {
                                Date parsed = DateParser.parse(date);
                                if(parsed != null)
                                    text = text + ", " + DateUtils.formatDateTime(this, parsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        } else
                        if(hasDate)
                        {
                            Date parsed = DateParser.parse(date);
                            if(parsed != null)
                                text = text + DateUtils.formatDateTime(this, parsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                        text = text + ")";
                    }
                    text = text + " ";
                    shareText = text + audioItem.uri;
                    // subject starts as the screen title and is replaced by the track text when an
                    // item exists; the intent below uses it as its text.
                    subject = shareText;
                }
            }
            intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.TEXT", getString(R.string.listening_to, subject));
            break;

        case R.id.stop:
            if(isPlaylistActive())
            {
                startService(new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class));
            }
            return true;
        }
        startActivity(intent);
        return true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Recomputes every dynamic entry each time the menu is prepared. Go to current track shows
     * when the player holds this playlist, the current index is set, and it differs from the shown
     * track.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if(gotoTrackItem != null)
        {
            if(playlist != null && audioService != null)
            {
                boolean active = playlist.isSamePlaylist(audioService.getPlaylist());
                int current = playlist.getCurrentIndex();
                gotoTrackItem.setVisible(active && current != -1 && current != trackIndex);
            } else
            {
                gotoTrackItem.setVisible(false);
            }
        }
        // Unlike updateMenuItems, this also requires downloadEnabled before it shows Download,
        // Cancel or Delete.
        if(downloadEnabled && audioCacheService != null && playlist != null)
        {
            String file = getCurrentFile();
            AudioItem audioItem = playlist.getItem(trackIndex);
            boolean notCached = audioItem != null && audioItem.isRemote() && !audioCacheService.isCached(file);
            if(downloadItem != null)
                downloadItem.setVisible(notCached && canDownload(file));
            if(cancelDownloadItem != null)
                cancelDownloadItem.setVisible(notCached && isQueuedOrDownloading(file));
            if(deleteItem != null)
                deleteItem.setVisible(audioItem != null && audioItem.isRemote() && audioCacheService.isCached(getCurrentFile()));
        } else
        {
            if(downloadItem != null)
                downloadItem.setVisible(false);
            if(cancelDownloadItem != null)
                cancelDownloadItem.setVisible(false);
            if(deleteItem != null)
                deleteItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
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
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved under "Track", the key onCreate reads back.
        outState.putInt("Track", trackIndex);
    }

    /**
     * Sets up in this order: playlist, shown track, player-type preference, player binding, cache
     * start and binding, receivers, and finally the seek bar.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        if(playlist == null)
            playlist = Podcast_1607888292_91cafdc493_PlaylistManager.getCurrentPlaylist();
        if(playlist != null)
        {
            if(trackIndex != -1)
            {
                showTrack(trackIndex);
            } else
            {
                Intent intent = getIntent();
                if(intent != null)
                {
                    int index = intent.getIntExtra("TRACK_INDEX", -1);
                    if(index != -1)
                        showTrack(index);
                }
            }
        }
        // Read on every start, so a preference changed on the settings screen applies when the
        // user returns.
        playerType = PodcastPreferences.getPlayerType(this);
        // The two flags stop a second bind while one is pending or connected. onStop clears both.
        if(!serviceBound && !bindRequested)
        {
            bindRequested = true;
            Intent audioIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, getApplicationContext(), AudioService.class);
            audioIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            // Binds with a START intent without starting the service, so the player is started
            // only by play intents sent through startPlayerService.
            bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if(!cacheBound && !cacheBindRequested)
        {
            cacheBindRequested = true;
            Intent cacheIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // The cache service is started before binding so it survives this screen unbinding.
            startService(cacheIntent);
            bindService(cacheIntent, audioCacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else
        if(cacheBound && audioCacheService != null)
        {
            // When the cache is already bound, the same two cache files are set as on connection.
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.preload("Podcast_1607888292_91cafdc493_cache.dat");
        }
        // Each receiver is registered only if it is not already registered, and onStop nulls it
        // after unregistering. The pairs therefore stay balanced.
        if(audioServiceReceiver == null)
        {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
            audioFilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new AudioServiceReceiver();
            if(audioServiceReceiver != null)
                broadcastManager.registerReceiver(audioServiceReceiver, audioFilter);
        }
        if(fileDownloaderReceiver == null)
        {
            IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev22397.app142262.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS");
            downloaderFilter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR");
            downloaderFilter.addCategory("android.intent.category.DEFAULT");
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if(fileDownloaderReceiver != null)
                broadcastManager.registerReceiver(fileDownloaderReceiver, downloaderFilter);
        }
        if(audioCacheReceiver == null)
        {
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING");
            cacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory("android.intent.category.DEFAULT");
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if(audioCacheReceiver != null)
                broadcastManager.registerReceiver(audioCacheReceiver, cacheFilter);
        }
        // Sets the bar from saved progress now; the live position follows once the player
        // connects.
        updateSeekBar();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // The cache is saved first, while audioCacheService still refers to the bound service.
        AudioCacheService.requestSave(this, audioCacheService);
        // Unbinds whenever a bind was requested, even if no connection has arrived yet, and clears
        // the flags so the next onStart binds again.
        if(serviceBound || bindRequested)
        {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
            audioService = null;
        }
        if(cacheBound || cacheBindRequested)
        {
            unbindService(audioCacheServiceConnection);
            cacheBound = false;
            cacheBindRequested = false;
            audioCacheService = null;
        }
        if(audioServiceReceiver != null)
        {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(fileDownloaderReceiver != null)
        {
            broadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if(audioCacheReceiver != null)
        {
            broadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        // View references are dropped, so the next onStart looks them up again.
        statusText = null;
        seekBar = null;
    }

    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int textColor)
    {
        // -1 means no background swatch; the background is kept while the text color is still
        // applied.
        if(backgroundColor != -1)
        {
            swatchColor = backgroundColor;
            LinearLayout controlsLayout = (LinearLayout)findViewById(R.id.music_controls);
            if(controlsLayout != null)
                controlsLayout.setBackgroundColor(swatchColor);
            LinearLayout headerLayout = (LinearLayout)findViewById(R.id.episode_header);
            if(headerLayout != null)
                headerLayout.setBackgroundColor(swatchColor);
        }
        applyToolbarColor(textColor);
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_episode_main);
    }

    /**
     * Static switch shared by all instances; it gates the download entries in both the context and
     * options menus.
     */
    private static boolean downloadEnabled = true;
    private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private ServiceConnection audioServiceConnection;
    /**
     * True from the bind call until onStop, whether or not the connection has arrived.
     */
    private boolean bindRequested;
    private BlinkTimer blinkTimer;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private ServiceConnection audioCacheServiceConnection;
    private boolean cacheBindRequested;
    private boolean cacheBound;
    private View buttonsView;
    private MenuItem cancelDownloadItem;
    private Playlist playlist;
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem deleteItem;
    private ProgressBar downloadProgress;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private Runnable progressUpdater;
    private int swatchColor;
    private int toolbarColor;
    private TextView timeCurrentText;
    private TextView timeTotalText;
    /**
     * The phase of the blink: true means the next tick makes the text visible.
     */
    private boolean timeVisible;
    private PauseClickListener pauseClickListener;
    private PlayClickListener playClickListener;
    private TextView statusText;
    private SeekBar seekBar;
    private boolean serviceBound;
    int activityIndex;
    /**
     * Created with the constructor on the thread that builds the activity; used for the delayed
     * status refresh after a delete.
     */
    private final Handler handler;
    private FileDownloaderReceiver fileDownloaderReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * -1 until a track is shown.
     */
    private int trackIndex;
    private boolean showShareItem;
    /**
     * Either STREAM or the saved preference, chosen again in each onStart.
     */
    private PlayerType playerType;
}
