/*
 * An Android screen that shows one episode of a podcast playlist and lets the user play, pause,
 * seek, stream, download, cancel or delete it. In onStart it loads the playlist, shows the track
 * at trackIndex, binds AudioService for playback and AudioCacheService for downloads and saved
 * progress, and registers three local broadcast receivers. Those receivers, plus the two
 * ServiceConnection callbacks, keep the seek bar, play/pause buttons, status text and menu items
 * in step with the services. Both service fields stay null until their connections arrive, so most
 * methods check them and refresh the screen again once connected. onStop saves the cache, unbinds
 * both services and unregisters the receivers.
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

/**
 * Overrides MivorioActivity hooks for layout, toolbar, menus and analytics names. The playback and
 * cache logic itself lives in the private helpers and inner receivers below.
 */
public class Podcast_1607888598_090f17cfce_Episode extends MivorioActivity
{
    /**
     * Null until onStart, onNewIntent or the audio connection supplies one, so every use checks it
     * first. The audio connection may swap it for the service's own instance of the same playlist,
     * so current-index reads then come from the object the service updates.
     */
    private Playlist playlist;
    // index of the shown track within the playlist
    private int trackIndex = -1;
    /**
     * Player type used by the play button and the context menu's Play item. onStart overwrites it
     * from PodcastPreferences, so STREAM only applies before the first start.
     */
    private PlayerType streamMode = PlayerType.STREAM;
    /**
     * When true, onCreateOptionsMenu keeps the share item and shows it always as an action; when
     * false the item is removed from the menu.
     */
    private boolean shareEnabled = true;
    /**
     * Static, so it is shared by every instance. It gates the download, cancel and delete items in
     * onPrepareOptionsMenu and the two download entries in the context menu.
     */
    private static boolean downloadEnabled = true;
    /**
     * Flipped on each blink tick. The value before the flip decides visibility, so the current
     * time text alternates between visible and invisible.
     */
    private boolean timeVisible;
    private SeekBar seekBar;
    private LocalBroadcastManager broadcastManager;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    private TextView statusText;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private ProgressBar downloadProgress;
    private MenuItem goToCurrentTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Set only once onServiceConnected obtains a non-null AudioService. Cleared in
     * onServiceDisconnected and in onStop.
     */
    private boolean serviceBound;
    /**
     * Set as soon as bindService is called, so onStart and startPlaybackService do not bind a
     * second time while a connection is pending. onStop unbinds when either this flag or
     * serviceBound is set.
     */
    private boolean bindingRequested;
    private AudioService audioService;
    /**
     * Built during field initialisation so the same connection object is passed to bindService and
     * later to unbindService.
     */
    private ServiceConnection audioConnection = createAudioServiceConnection();
    private AudioCacheService audioCacheService;
    private ServiceConnection cacheConnection = createAudioCacheConnection();
    /**
     * Set in onServiceConnected even when the binder's reference yields no service, so onStart
     * then takes the rebinding-free branch.
     */
    private boolean cacheBound;
    /**
     * Plays the same role for the cache service that bindingRequested plays for the audio service,
     * and is cleared together with cacheBound in onStop.
     */
    private boolean cacheBindingRequested;
    /**
     * Created with the activity, so runnables posted to it, such as the delayed status restore
     * after a deletion, run on the thread that built the activity.
     */
    private final Handler handler = new Handler();
    private FileDownloaderReceiver fileDownloaderReceiver;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Last background colour received in onToolbarSwatchReady; applied to the control and header
     * layouts.
     */
    private int toolbarColor;
    /**
     * Colour used for the play/pause icon filters and the status, time, track and date texts.
     * applyToolbarColor replaces it with either an explicit tint or the toolbar theme's text
     * colour.
     */
    private int toolbarTint = 0xDFFFFFFF;
    /**
     * Static helper shared by all instances of this activity and used only for the
     * parent-reachability check.
     */
    private static MivorioActivity.ActivityHelper parentHelper = new MivorioActivity.ActivityHelper();
    /**
     * Resolved once in onCreate through AppHelper and then passed to AppHelper.getActivityTitle in
     * showTrack.
     */
    int activityIndex = -1;

    /**
     * Delegates to the shared static helper with this activity and a fixed key.
     */
    @Override
    protected boolean isParentReachable()
    {
        return parentHelper.isReachable(this, "material");
    }

    /**
     * Parent class names come from a string-array resource rather than from code, so the list
     * changes with the resources.
     */
    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Single instance, reused by onCreate for the play button and by updateControls, which swaps
     * the buttons container's listener between this and pauseClickListener.
     */
    private PlayClickListener playClickListener = new PlayClickListener();

    final class PlayClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View v)
        {
            // Uses the preference-loaded streamMode. The context menu's Stream item instead forces
            // PlayerType.STREAM.
            startPlayback(streamMode);

            // Only the call is made; the returned title is not used here.
            getActivityTitleForAnalytics();
        }
    }

    /**
     * Installed on the pause button in onCreate and on the buttons container by updateControls
     * while playing.
     */
    private PauseClickListener pauseClickListener = new PauseClickListener();

    final class PauseClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View v)
        {
            // pausePlayback does nothing unless the service is on this playlist at the shown
            // index, so a tap while another episode plays has no effect.
            pausePlayback();
        }
    }

    /**
     * Self-rescheduling loop that copies the service position into the seek bar once a second. It
     * stops itself when the bar or service is null (onStop nulls the bar) or when the service is
     * neither playing nor paused. While paused it updates once and does not reschedule.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public final void run()
        {
            if (seekBar == null || audioService == null)
                return;

            if (audioService.isPlaying() || audioService.isPaused())
            {
                // The bar is touched only when the service is on this playlist at the shown index,
                // so a different episode's position never appears here.
                boolean isCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                boolean isCurrentTrack = isCurrentPlaylist && audioService.currentIndex == trackIndex;

                if (isCurrentTrack)
                {
                    int position = audioService.getPosition();
                    // A position of 0 or less shows "0:00" and an empty bar. For example, 65000
                    // would be set as progress and formatted by TimeFormatter.
                    if (position > 0)
                    {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }

                // Reschedules only while actually playing, so pausing ends the loop after this
                // tick.
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    /**
     * Shows item index of the playlist and makes it the current track. If the playlist is null or
     * has no item there, nothing changes, not even trackIndex. The steps run in order: text views,
     * cache status, seek bar range, saved position, menus, then syncWithService. Live service
     * state therefore overrides the saved values set before it.
     */
    private void showTrack(int index)
    {
        if (playlist != null)
        {
            AudioItem item = playlist.getItem(index);
            if (item != null)
            {
                trackIndex = index;
                String title = item.title;
                String description = item.description;
                String dateText = "";

                // A parseable date is shown relative to now with minute resolution and abbreviated
                // months. An unparseable one is shown as the raw string. A null or empty date
                // leaves dateText empty, which hides the date view further down.
                if (item.date != null && item.date.length() > 0)
                {
                    Date date = DateParser.parse(item.date);
                    Date now = new Date();
                    if (date != null)
                        dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
                    else
                        dateText = item.date;
                }

                TextView titleTextView = findViewById(R.id.title_text);
                if (titleTextView != null)
                    titleTextView.setText(title);

                TextView trackTextView = findViewById(R.id.track_text);
                // The label is one-based. For example, trackIndex 0 in a 12-item playlist passes 1
                // and 12 to the x_of_y string.
                if ( trackIndex != -1 && playlist != null)
                {
                    String track = getString(R.string.x_of_y, trackIndex + 1, playlist.size());

                    if (trackTextView != null)
                    {
                        trackTextView.setText(track);
                        trackTextView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (trackTextView != null)
                    {
                        trackTextView.setVisibility(View.GONE);
                    }
                }

                TextView dateTextView = findViewById(R.id.date_text);
                if (dateText != null && dateText.length() > 0)
                {
                    if (dateTextView != null)
                    {
                        dateTextView.setText(dateText);
                        dateTextView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (dateTextView != null)
                    {
                        dateTextView.setVisibility(View.GONE);
                    }
                }

                TextView descriptionTextView = findViewById(R.id.description_text);
                // Only a null description falls back to the no_description string; an empty
                // description is shown as an empty text.
                if (descriptionTextView != null)
                    descriptionTextView.setText(description == null ? getString(R.string.no_description) : description);

                // A null artist counts as empty, and an empty artist hides the heading, divider
                // line and text together.
                String artist = item.artist != null ? item.artist : "";
                TextView artistHeadingTextView = findViewById(R.id.artist_heading);
                View artistLineView = findViewById(R.id.artist_line);
                TextView artistTextView = findViewById(R.id.artist_text);
                if (artist.length() > 0)
                {
                    if (artistHeadingTextView != null)
                        artistHeadingTextView.setVisibility(View.VISIBLE);

                    if (artistLineView != null)
                        artistLineView.setVisibility(View.VISIBLE);

                    if (artistTextView != null)
                    {
                        artistTextView.setText(artist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeadingTextView != null)
                        artistHeadingTextView.setVisibility(View.GONE);

                    if (artistLineView != null)
                        artistLineView.setVisibility(View.GONE);

                    if (artistTextView != null)
                        artistTextView.setVisibility(View.GONE);
                }

                // Without a bound cache service, refreshCacheState does nothing and getCacheState
                // returns NONE. The download bar is then hidden.
                refreshCacheState(item.uri);
                final CacheState cacheState = getCacheState(item.uri);
                if (cacheState != CacheState.DOWNLOADING)
                    hideDownloadProgress();

                // The bar maximum is the duration times 1000, so a duration of 300 gives 300000. A
                // zero or negative duration leaves the previous total text and maximum in place.
                if (item.duration > 0)
                {
                    setTotalTimeText(TimeFormatter.formatDuration(item.duration));
                    if (getSeekBar() != null)
                        seekBar.setMax(item.duration * 1000);
                }
                // Runs after the maximum is set, because SeekBar clamps progress to its maximum
                // and an older, smaller maximum would cut the saved position.
                restoreSeekPosition(item.uri);

                updateGotoTrackItem();
                updateMenuItems();
                // Last, so a playing, paused or stopped service overrides the status and position
                // taken from the cache above.
                syncWithService();

                getActivityTitleForAnalytics();
                // label built for analytics but not used
                new StringBuilder("Podcast (").append(AppHelper.getActivityTitle(this, activityIndex)).append(")");
            }
        }
    }

    /**
     * Finds the bar lazily and caches it in the field. It returns null when the layout has no seek
     * bar, and callers then read the field directly after a non-null check.
     */
    private SeekBar getSeekBar()
    {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);

        return seekBar;
    }

    // toggles the current time text on and off
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
    {
        @Override
        public final void run()
        {
            // Ticks do nothing until currentTimeText has been looked up by setCurrentTimeText.
            if (currentTimeText != null)
            {
                currentTimeText.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Reacts only to broadcasts whose FROM_URI equals the shown item's URI, so downloads of other
     * episodes are ignored. The registered filter also lists a DOWNLOADED action, which matches
     * none of these branches and changes nothing.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                // A null or empty FROM_URI is rejected before comparing, so an empty current URI
                // (no item shown) never matches.
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri()))
                {
                    long progress = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.PROGRESS_BYTES", 0);
                    long total = intent.getLongExtra("com.mivorio.dev22397.app142262.extra.TOTAL_BYTES", 0);

                    // With a known total, the status text and progress bar both update. With total
                    // 0 (unknown size), only the byte count is shown and the bar is left as it
                    // was.
                    if (total > 0)
                    {
                        String statusMessage = TimeFormatter.formatProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize));
                        showStatusMessage(statusMessage);

                        // toProgressValue is applied to both values alike, so the ratio holds even
                        // though the bar takes int values.
                        int progressScaled = TimeFormatter.toProgressValue(progress);
                        int totalScaled = TimeFormatter.toProgressValue(total);

                        if (downloadProgress == null)
                            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);

                        if (downloadProgress != null)
                        {
                            downloadProgress.setMax(totalScaled);
                            downloadProgress.setProgress(progressScaled);
                            // The bar stays visible until progress reaches the total. For example,
                            // 500 of 1000 shows it and 1000 of 1000 hides it.
                            downloadProgress.setVisibility(progressScaled < totalScaled ? View.VISIBLE : View.GONE);
                        }
                    }
                    else
                    {
                        String statusMessage = TimeFormatter.formatProgress(context, progress, context.getString(R.string.downloading_x_bytesize));
                        showStatusMessage(statusMessage);
                    }

                    // A running download changes which of download, cancel and delete should show,
                    // so the menu is recomputed on every progress tick.
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri()))
                {
                    showCacheStatus(CacheState.CANCELLED);
                    hideDownloadProgress();
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri()))
                {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");

                    // A non-empty error text from the downloader is shown inside the error_message
                    // string; otherwise the generic ERROR state label is used.
                    if (errorMessage != null && errorMessage.length() > 0)
                        showStatusMessage(context.getString(R.string.error_message, errorMessage));
                    else
                        showCacheStatus(CacheState.ERROR);

                    hideDownloadProgress();
                    updateMenuItems();
                }
            }
        }
    }

    /**
     * Handles cache-service events for the shown URI. LOADED is matched by file name instead, and
     * STATUS_CHANGE by a FILE extra.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED".equals(action))
            {
                String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILENAME");
                // Only the two cache files this activity selects and preloads when the cache
                // connection arrives refresh the menu.
                if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1607888598_090f17cfce_cache.dat")))
                {
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri()))
                {
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri()))
                {
                    // Order matters: the menu refresh first hides download and cancel, then the
                    // status switches to DOWNLOADED, and then the cache state is written.
                    hideDownloadProgress();
                    updateMenuItems();
                    showCacheStatus(CacheState.DOWNLOADED);

                    if (audioCacheService != null && playlist != null)
                    {
                        // Copied to a local so the checks below use one reference even if the
                        // connection callback clears the field.
                        final AudioService service = audioService;
                        // A position of -1 marks that no audio service is bound or that it is not on
                        // the shown track. In that case only the DOWNLOADED state is stored and the
                        // saved progress is left as it was.
                        final int position = service != null && isPlayingCurrentTrack() ? service.getPosition() : -1;

                        if (position != -1)
                            audioCacheService.setProgressAndState(fromUri, position, CacheState.DOWNLOADED);
                        else
                            audioCacheService.setState(fromUri, CacheState.DOWNLOADED);
                    }
                }
            }
            else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri()))
                {
                    // The deleted message shows at once. 4500 ms later the runnable replaces it
                    // with the live status.
                    showStatusMessage(context.getString(R.string.status_deleted));
                    if (handler != null)
                    {
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Priority is playing, then paused, then the stored cache state.
                                // With no audio service the cache state is used. With neither
                                // service bound the status text stays as it is and only the menu
                                // refreshes.
                                if (audioService != null)
                                {
                                    if (audioService.isPlaying())
                                        showCacheStatus(CacheState.PLAYING);
                                    else if (audioService.isPaused())
                                        showCacheStatus(CacheState.PAUSED);
                                    else
                                    if (audioCacheService != null)
                                        showCacheStatus(audioCacheService.getState(getCurrentUri()));
                                }
                                else if (audioCacheService != null)
                                {
                                    showCacheStatus(audioCacheService.getState(getCurrentUri()));
                                }

                                updateMenuItems();
                            }
                        }, 4500);
                    }
                    Toast.makeText(Podcast_1607888598_090f17cfce_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
            else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri()))
                {
                    showCacheStatus(CacheState.CANCELLED);
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri()))
                {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0)
                        showStatusMessage(context.getString(R.string.error_message, errorMessage));
                    else
                        showCacheStatus(CacheState.ERROR);

                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE".equals(action))
            {
                String fileName = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
                if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentUri()))
                {
                    // The STATUS extra must be a CacheState constant name. CacheState.valueOf
                    // throws IllegalArgumentException for any other string.
                    String cacheStatusCode = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATUS");
                    if (cacheStatusCode != null)
                    {
                        CacheState state = CacheState.valueOf(cacheStatusCode);
                        showCacheStatus(state);
                        updateMenuItems();
                    }
                }
            }
        }
    }

    /**
     * Applies a saved position only when it is above 0. A zero position, or an unbound cache
     * service, leaves the bar and time text unchanged.
     */
    private void restoreSeekPosition(String uri)
    {
        if (audioCacheService != null)
        {
            int savedPosition = audioCacheService.getProgress(uri);
            if (savedPosition > 0)
            {
                if (getSeekBar() != null)
                {
                    seekBar.setProgress(savedPosition);
                    setCurrentTimeText(TimeFormatter.format(savedPosition));
                }
            }
        }
    }

    /**
     * Looks the bar up lazily so it can be hidden before any progress broadcast has arrived.
     */
    private void hideDownloadProgress()
    {
        if (downloadProgress == null)
        {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (downloadProgress != null)
        {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Recomputes the download, cancel and delete items for the shown URI and invalidates the menu
     * only when a visibility actually changed. For example, a downloadable, uncached item in state
     * NONE shows download and hides cancel and delete. With no cache service or playlist, all
     * three are hidden. The invalidation leads to onPrepareOptionsMenu, which computes the same
     * values again and also applies the downloadEnabled gate.
     */
    private void updateMenuItems()
    {
        boolean invalidateMenu = false;

        if (audioCacheService != null && playlist != null)
        {
            String uri = getCurrentUri();

            // Items are null until onCreateOptionsMenu runs, so before that only the invalidation
            // flag logic is skipped.
            AudioItem item = playlist.getItem(trackIndex);
            boolean isDownloadable = item != null && item.isDownloadable();
            boolean isCached = audioCacheService.isCached(uri);
            boolean showDownload = isDownloadable && !isCached;

            if (downloadItem != null)
            {
                boolean visible = downloadItem.isVisible();
                boolean enabled = showDownload && canDownload(uri);
                if (visible != enabled)
                {
                    downloadItem.setVisible(enabled);
                    invalidateMenu = true;
                }
            }

            if (cancelDownloadItem != null)
            {
                boolean visible = cancelDownloadItem.isVisible();
                // Cancel requires the same uncached, downloadable item as download, plus a QUEUED
                // or DOWNLOADING state, so download and cancel are never both visible.
                boolean enabled = showDownload && isQueuedOrDownloading(uri);
                if (visible != enabled)
                {
                    cancelDownloadItem.setVisible(enabled);
                    invalidateMenu = true;
                }
            }

            if (deleteItem != null)
            {
                boolean visible = deleteItem.isVisible();
                boolean enabled = isDownloadable && audioCacheService.isCached(getCurrentUri());
                if (visible != enabled)
                {
                    deleteItem.setVisible(enabled);
                    invalidateMenu = true;
                }
            }
        }
        else
        {
            if (downloadItem != null && downloadItem.isVisible())
            {
                downloadItem.setVisible(false);
                invalidateMenu = true;
            }

            if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
            {
                cancelDownloadItem.setVisible(false);
                invalidateMenu = true;
            }

            if (deleteItem != null && deleteItem.isVisible())
            {
                deleteItem.setVisible(false);
                invalidateMenu = true;
            }
        }

        if (invalidateMenu)
            supportInvalidateOptionsMenu();
    }

    /**
     * Does nothing when the cache service is unbound, so the previous status text stays.
     */
    private void refreshCacheState(String uri)
    {
        if (audioCacheService != null)
        {
            final CacheState state = audioCacheService.getState(uri);
            showCacheStatus(state);
        }
    }

    /**
     * Returns NONE without a bound cache service, which callers treat like no download in
     * progress.
     */
    private CacheState getCacheState(String uri)
    {
        if (audioCacheService != null)
        {
            return audioCacheService.getState(uri);
        }

        return CacheState.NONE;
    }

    /**
     * STOPPED and READY clear the text; every other state shows its label from
     * CacheState.getLabel.
     */
    private void showCacheStatus(CacheState state)
    {
        if (statusText == null)
            statusText = (TextView) findViewById(R.id.status_text);

        if (statusText != null)
        {
            if (state != CacheState.STOPPED && state != CacheState.READY)
                statusText.setText(state.getLabel(this));
            else
                statusText.setText("");
        }
    }

    /**
     * Looked up lazily; the field is also what the blink timer and startTimer act on.
     */
    private void setCurrentTimeText(String text)
    {
        if (currentTimeText == null)
            currentTimeText = (TextView) findViewById(R.id.time_current);

        if (currentTimeText != null)
            currentTimeText.setText(text);
    }

    /**
     * Resets only the displayed bar and time. The progress stored in the cache service is left
     * untouched.
     */
    private void resetProgress()
    {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null)
            seekBar.setProgress(0);

        setCurrentTimeText("0:00");
    }

    /**
     * Acts only when the service holds this playlist at the shown index. PAUSED is written to the
     * cache before the PAUSE intent is sent, so the stored state is already set when the service's
     * broadcast arrives.
     */
    private void pausePlayback()
    {
        if (audioService != null && playlist != null)
        {
            boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            boolean isCurrentTrack = isCurrentPlaylist && audioService.currentIndex == trackIndex;
            if (isCurrentTrack)
            {
                if (audioCacheService != null)
                {
                    audioCacheService.setState(getCurrentUri(), CacheState.PAUSED);
                }

                // Ask the service to pause
                Intent playbackIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
                startService(playbackIntent);
            }
        }
    }

    /**
     * Sets free text that stays until the next showCacheStatus or showStatusMessage call.
     */
    private void showStatusMessage(String message)
    {
        if (statusText == null)
        {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null)
        {
            statusText.setText(message);
        }
    }

    /**
     * A newColor of -1 asks for the toolbar theme's text colour. If the theme attribute resolves
     * to 0, the previous toolbarTint is kept. Any other value becomes the tint directly. The tint
     * then goes to the play and pause icons as an SRC_IN colour filter and to five text views.
     * onCreate calls this with -1, and onToolbarSwatchReady calls it with the swatch tint.
     */
    private void applyToolbarColor(int newColor)
    {
        if (newColor == -1)
        {
            int toolbarThemeAttr = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (toolbarThemeAttr != 0)
            {
                newColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, toolbarThemeAttr));
                toolbarTint = newColor;
            }
        }
        else
        {
            toolbarTint = newColor;
        }

        final ImageView playImageView = (ImageView) findViewById(R.id.play);
        if (playImageView != null)
            playImageView.setColorFilter(toolbarTint, PorterDuff.Mode.SRC_IN);

        ImageView pauseImageView = (ImageView) findViewById(R.id.pause);
        if (pauseImageView != null)
            pauseImageView.setColorFilter(toolbarTint, PorterDuff.Mode.SRC_IN);

        TextView currentTimeTextView = findViewById(R.id.time_current);
        if (currentTimeTextView != null)
            currentTimeTextView.setTextColor(toolbarTint);

        TextView statusTextView = findViewById(R.id.status_text);
        if (statusTextView != null)
            statusTextView.setTextColor(toolbarTint);

        TextView totalTimeTextView = findViewById(R.id.time_total);
        if (totalTimeTextView != null)
            totalTimeTextView.setTextColor(toolbarTint);

        TextView trackTextView = findViewById(R.id.track_text);
        if (trackTextView != null)
            trackTextView.setTextColor(toolbarTint);

        TextView dateTextView = findViewById(R.id.date_text);
        if (dateTextView != null)
            dateTextView.setTextColor(toolbarTint);
    }

    /**
     * Decides how to play the shown item. Local, asset and live items always get a PLAY intent. A
     * downloadable item streams when uncached and playerType is STREAM, plays when cached, and is
     * otherwise queued for download. Every play path stores the bar position as the item's cache
     * progress and sends it as SEEK_TO. An item that matches none of the branches does nothing.
     */
    private void startPlayback(PlayerType playerType)
    {
        if (playlist == null || !playlist.isValidIndex(trackIndex))
            return;

        // The playlist is handed to the service before the intent is sent, so the TRACK_INDEX
        // extra refers to this playlist.
        if (audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setActive(true);
        }

        AudioItem item = playlist.getItem(trackIndex);
        if (item == null)
            return;

        if (item.isLocal() || item.isAsset() || item.isLiveStream())
        {
            Intent playbackIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            playbackIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
            playbackIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            // The bar position becomes the start point. For example, a bar at 42000 sends SEEK_TO
            // 42000 and saves 42000 for the item.
            int seekTo = getSeekPosition();
            playbackIntent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekTo);

            if (audioCacheService != null)
                audioCacheService.setProgress(item.uri, seekTo);
            showCacheStatus(CacheState.PLAYING);

            startPlaybackService(playbackIntent);
        }
        else if (!item.isLiveStream() && item.isDownloadable())
        {
            if (audioCacheService != null)
            {
                boolean isCached = audioCacheService.isCached(item.uri);
                if (!isCached && playerType == PlayerType.STREAM)
                {
                    Intent playbackIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    playbackIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                    playbackIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                    int seekTo = getSeekPosition();
                    playbackIntent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekTo);

                    audioCacheService.setProgress(item.uri, seekTo);
                    // Shows PLAYING only when the service is already playing this same file
                    // locally; otherwise the uncached item is labelled STREAMING.
                    final CacheState cacheState = audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocal() ? CacheState.PLAYING : CacheState.STREAMING;
                    showCacheStatus(cacheState);

                    startPlaybackService(playbackIntent);
                }
                else
                {
                    if (isCached)
                    {
                        Intent playbackIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                        playbackIntent.putExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", trackIndex);
                        playbackIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
                        int seekTo = getSeekPosition();
                        playbackIntent.putExtra("com.mivorio.dev22397.app142262.extra.SEEK_TO", seekTo);
                        audioCacheService.setProgress(item.uri, seekTo);
                        // The reverse case: a cached item is labelled PLAYING unless the service
                        // is currently streaming this same file.
                        final CacheState cacheState = audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING;
                        showCacheStatus(cacheState);
                        startPlaybackService(playbackIntent);
                    }
                    else
                    {
                        // canDownload is false for QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, so
                        // pressing play on an item already being fetched gives no feedback here.
                        if (canDownload(item.uri))
                        {
                            String uri = item.uri;
                            if (uri != null && uri.length() > 0)
                            {
                                boolean storageAvailable = StorageUtils.isExternalStorageAvailable();
                                if (storageAvailable)
                                {
                                    // Stores the bar position before queueing, so the saved start
                                    // point exists for the item when the download finishes. A
                                    // false result from queueDownload shows a toast.
                                    audioCacheService.setProgress(item.uri, getSeekPosition());
                                    boolean started = audioCacheService.queueDownload(uri, true);
                                    if (!started)
                                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                }
                                else
                                {
                                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                // Reached only for downloadable, non-live items while the cache service is not
                // bound yet.
                Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Looked up lazily like the other text views.
     */
    private void setTotalTimeText(String text)
    {
        if (totalTimeText == null)
            totalTimeText = (TextView) findViewById(R.id.time_total);

        if (totalTimeText != null)
            totalTimeText.setText(text);
    }

    /**
     * Mirrors the bound service's state onto the shown track. Playing refreshes the bar and shows
     * the cache state, or PLAYING when it is NONE. Paused starts the time blink and shows PAUSED.
     * Stopped zeroes the bar and shows the cache state or STOPPED. Preparing shows buffering for
     * uncached downloadable items. The same mapping is repeated in AudioServiceReceiver for
     * STATE_CHANGED broadcasts.
     */
    private void syncWithService()
    {
        // Copied to a local so the whole method sees one service even if the connection is torn
        // down meanwhile.
        final AudioService currentService = audioService;
        if (currentService == null)
            return;
        // A service on another track leaves this one with the play button and no blink.
        if (!isPlayingCurrentTrack())
        {
            updateControls(false);
            startTimer();
            return;
        }

        updateControls(currentService.isPlaying());

        final AudioService.PlaybackState serviceState = currentService.getState();
        if (serviceState == AudioService.PlaybackState.Playing)
        {
            updateSeekBar();
            startTimer();

            String uri = getCurrentUri();
            final CacheState cacheState = resolveCacheState(uri, CacheState.PLAYING);
            showCacheStatus(cacheState);
        }
        else if (serviceState == AudioService.PlaybackState.Paused)
        {
            // stopTimer starts the blink, so a paused track's time flashes.
            stopTimer();

            final CacheState cacheState = CacheState.PAUSED;
            showCacheStatus(cacheState);
        }
        else if (serviceState == AudioService.PlaybackState.Stopped)
        {
            resetProgress();
            startTimer();

            String uri = getCurrentUri();
            final CacheState cacheState = resolveCacheState(uri, CacheState.STOPPED);
            showCacheStatus(cacheState);
        }
        else if (serviceState == AudioService.PlaybackState.Preparing)
        {
            startTimer();

            if (playlist != null)
            {
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null)
                {
                    boolean isDownloadable = item.isDownloadable();
                    if (isDownloadable)
                    {
                        // A cached file plays from disk, so buffering is shown only for
                        // downloadable items that are not cached.
                        boolean isCached = audioCacheService != null && audioCacheService.isCached(item.uri);
                        if (!isCached)
                        {
                            showStatusMessage(getString(R.string.buffering));
                        }
                    }
                }
            }
        }
    }

    /**
     * Returning false leaves window colouring to this activity's own swatch handling in
     * onToolbarSwatchReady.
     */
    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int tint)
    {
        // A background colour of -1 leaves the control and header backgrounds as they are. The tint
        // is applied either way, and a tint of -1 falls back to the theme.
        if (backgroundColor != -1)
        {
            toolbarColor = backgroundColor;

            final LinearLayout controlLayout = findViewById(R.id.music_controls);
            if (controlLayout != null)
                controlLayout.setBackgroundColor(toolbarColor);

            final LinearLayout headerLayout = findViewById(R.id.episode_header);
            if (headerLayout != null)
                headerLayout.setBackgroundColor(toolbarColor);
        }

        applyToolbarColor(tint);
    }

    /**
     * The cache state wins whenever it is not NONE. For example, a downloaded episode that is
     * playing shows DOWNLOADED rather than the PLAYING default.
     */
    private CacheState resolveCacheState(String uri, CacheState defaultCacheState)
    {
        final CacheState cacheState = audioCacheService != null ? audioCacheService.getState(uri) : CacheState.NONE;
        if (cacheState != CacheState.NONE)
            return cacheState;

        return defaultCacheState;
    }

    /**
     * Exactly one of play and pause is visible. The buttons container's click listener follows, so
     * tapping it pauses while playing and plays otherwise.
     */
    private void updateControls(boolean isPlaying)
    {
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);

        if (buttonsView == null)
            buttonsView = (View) findViewById(R.id.buttons);

        if (buttonsView != null)
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);

        if (playButton != null)
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);

        if (pauseButton != null)
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts the service first so it keeps running after unbinding, then binds only when not yet
     * bound. When already bound, the bar refreshes at once; otherwise onServiceConnected calls
     * updateSeekBar when the binding completes.
     */
    private void startPlaybackService(Intent playbackIntent)
    {
        startService(playbackIntent);
        if (!serviceBound)
        {
            bindingRequested = true;
            bindService(playbackIntent, audioConnection, BIND_AUTO_CREATE);
        }
        else
        {
            updateSeekBar();
        }
    }

    /**
     * Looks the bar up again on every call. When the service is prepared on the shown track, the
     * bar takes the service's duration and position and the one-second loop starts if playing.
     * Otherwise it shows the cached saved position or 0. Nothing happens until a service is bound,
     * so the drag listener is only installed after connection. Each call replaces the previous
     * listener.
     */
    private void updateSeekBar()
    {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar == null || audioService == null)
            return;

        boolean isCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
        boolean isCurrentTrack = isCurrentPlaylist && (audioService.currentIndex == trackIndex);
        if (audioService.isPrepared() && isCurrentTrack)
        {
            // The maximum is set before the progress so that a position beyond an older maximum is
            // not clamped.
            seekBar.setMax(audioService.getDuration());

            int position = audioService.getPosition();
            if (position > 0)
            {
                seekBar.setProgress(position);
                setCurrentTimeText(TimeFormatter.format(position));
            }
            else
            {
                seekBar.setProgress(0);
                setCurrentTimeText("0:00");
            }

            int duration = audioService.getDuration();
            if (duration > 0)
                setTotalTimeText(TimeFormatter.format(duration));
            else
                setTotalTimeText("0:00");

            if (audioService.isPlaying())
                seekBar.postDelayed(progressUpdater, 1000);
        }
        else
        {
            AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
            if (audioCacheService != null && item != null)
            {
                int savedPosition = audioCacheService.getProgress(item.uri);
                if (savedPosition > 0)
                {
                    seekBar.setProgress(savedPosition);
                    setCurrentTimeText(TimeFormatter.format(savedPosition));
                }
                else
                {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
            }
            else
            {
                // Without a cache service or item, only the bar is zeroed; the time text is left
                // as it was.
                seekBar.setProgress(0);
            }
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Only user drags act. The service seeks only when it is on this track, but the
                // time text and cached progress always update. So dragging on an idle episode
                // chooses where the next play starts, because getSeekPosition reads the bar into
                // SEEK_TO.
                if (fromUser && audioService != null)
                {
                    boolean isCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isCurrentTrack = isCurrentPlaylist && (audioService.currentIndex == trackIndex);
                    if (isCurrentTrack)
                        audioService.seekTo(progress);

                    setCurrentTimeText(TimeFormatter.format(progress));
                    if (audioCacheService != null)
                        audioCacheService.setProgress(getCurrentUri(), progress);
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

        boolean isPlaying = audioService.isPlaying();
        // Even when prepared, the pause button shows only if the service is playing the shown
        // track.
        updateControls(isPlaying && isCurrentTrack);
    }

    /**
     * Handles playback broadcasts from AudioService. STATE_CHANGED is applied only when it
     * concerns the shown track; other broadcasts are filtered by file, index or a bound service.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED".equals(action))
            {
                String stateCode = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE");
                // A missing PLAYER_TYPE extra reads as 0, which fails the check for 2, the value
                // this activity sends in its own intents.
                int type = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 0);
                AudioItem item = intent.getParcelableExtra("com.mivorio.dev22397.app142262.extra.CURRENT_ITEM");
                // The state applies only when the type is 2, the playlist's current index is the
                // shown index, and the broadcast item matches the playlist's current item. Any
                // other STATE_CHANGED falls to the else branch and clears this screen's progress
                // display.
                if (type == 2 && playlist != null && item != null && playlist.getCurrentIndex() == trackIndex && item.isSameAs(playlist.getCurrentItem()))
                {
                    // valueOf throws IllegalArgumentException for an unknown state name and
                    // NullPointerException when the STATE extra is missing.
                    AudioService.PlaybackState serviceState = AudioService.PlaybackState.valueOf(stateCode);
                    updateControls(serviceState == AudioService.PlaybackState.Playing);
                    if (serviceState == AudioService.PlaybackState.Playing)
                    {
                        updateSeekBar();
                        startTimer();

                        String uri = getCurrentUri();
                        final CacheState cacheState = resolveCacheState(uri, CacheState.PLAYING);
                        showCacheStatus(cacheState);
                    }
                    else if (serviceState == AudioService.PlaybackState.Paused)
                    {
                        stopTimer();

                        final CacheState cacheState = CacheState.PAUSED;
                        showCacheStatus(cacheState);
                    }
                    else if (serviceState == AudioService.PlaybackState.Stopped)
                    {
                        resetProgress();
                        startTimer();

                        String uri = getCurrentUri();
                        final CacheState cacheState = resolveCacheState(uri, CacheState.STOPPED);
                        showCacheStatus(cacheState);
                    }
                    else if (serviceState == AudioService.PlaybackState.Preparing)
                    {
                        startTimer();

                        if (playlist != null)
                        {
                            item = playlist.getItem(trackIndex);
                            if (item != null)
                            {
                                boolean isDownloadable = item.isDownloadable();
                                if (isDownloadable)
                                {
                                    boolean isCached = audioCacheService != null && audioCacheService.isCached(item.uri);
                                    if (!isCached)
                                    {
                                        showStatusMessage(getString(R.string.buffering));
                                    }
                                }
                            }
                        }
                    }

                    // Refreshed only on Playing, because that is when the service's track can
                    // differ from the one shown.
                    if (serviceState == AudioService.PlaybackState.Playing)
                    {
                        updateGotoTrackItem();
                    }
                }
                else
                {
                    // Another track's state change zeroes the bar, shows the play button and stops
                    // the blink here.
                    resetProgress();
                    updateControls(false);
                    startTimer();
                }
            }
            else if ("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED".equals(action))
            {
                // Matched by the FILE extra against the shown URI. The position, which defaults to
                // 0 when absent, is both displayed and saved as the item's cache progress.
                String file = intent.getStringExtra("com.mivorio.dev22397.app142262.extra.FILE");
                if (isCurrentFile(file))
                {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null)
                    {
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText(TimeFormatter.format(seekPosition));
                    }
                    if (audioCacheService != null)
                        audioCacheService.setProgress(file, seekPosition);
                }
            }
            else if ("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                // nothing to update for now-playing text changes
            }
            else if ("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED".equals(action))
            {
                // Follows the service to its new track only while the service holds this playlist.
                // A missing extra gives -1, which showTrack ignores when the playlist has no item
                // at that index.
                final int newIndex = intent.getIntExtra("com.mivorio.dev22397.app142262.extra.TRACK_INDEX", -1);
                if (newIndex != trackIndex && isPlaylistActive())
                    showTrack(newIndex);
            }
            else if ("com.mivorio.dev22397.app142262.broadcast.ERROR".equals(action))
            {
                // The error label is shown only while a service is bound, whatever track it is on.
                final AudioService service = audioService;
                if (service != null)
                    showCacheStatus(CacheState.ERROR);
            }
        }
    }

    /**
     * Despite the name, this stops the blink and forces the time visible. It does nothing until
     * currentTimeText has been looked up.
     */
    private void startTimer()
    {
        if (blinkTimer != null && currentTimeText != null)
        {
            blinkTimer.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the blink, so the time text flashes; used for the paused state.
     */
    private void stopTimer()
    {
        if (blinkTimer != null)
        {
            blinkTimer.start();
        }
    }

    /**
     * The item shows when a service is bound, a track is shown, the service holds this playlist,
     * and the playlist's current index differs from the shown one. The menu is invalidated only
     * when visibility changes.
     */
    private void updateGotoTrackItem()
    {
        if (goToCurrentTrackItem != null)
        {
            boolean isVisible = goToCurrentTrackItem.isVisible();
            boolean shouldBeVisible = audioService != null && trackIndex != -1 && isPlaylistActive() && !isOnCurrentTrack();

            if (isVisible != shouldBeVisible)
            {
                goToCurrentTrackItem.setVisible(shouldBeVisible);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * The bar position is the start point sent as SEEK_TO; 0 when the layout has no bar.
     */
    private int getSeekPosition()
    {
        if (getSeekBar() != null)
            return seekBar.getProgress();

        return 0;
    }

    /**
     * Returns an empty string when there is no playlist or item. Receivers and isCurrentFile
     * reject empty URIs, so an empty result never matches a broadcast.
     */
    private String getCurrentUri()
    {
        if (playlist != null)
        {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null)
                return item.uri;
        }

        return "";
    }

    /**
     * True when the bound service holds the same playlist, whichever track it is on.
     */
    private boolean isPlaylistActive()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Uses the service's currentIndex field; isOnCurrentTrack below uses the playlist's own
     * current index instead.
     */
    private boolean isPlayingCurrentTrack()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
    }

    private boolean isOnCurrentTrack()
    {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    /**
     * Null and empty URIs are never treated as the current file.
     */
    private boolean isCurrentFile(String uri)
    {
        return uri != null && uri.length() > 0 && uri.equals(getCurrentUri());
    }

    /**
     * False when the cache service is unbound, which hides cancel options.
     */
    private boolean isQueuedOrDownloading(String uri)
    {
        if (audioCacheService == null)
            return false;

        CacheState cacheState = audioCacheService.getState(uri);
        return cacheState == CacheState.QUEUED || cacheState == CacheState.DOWNLOADING;
    }

    /**
     * True for any state other than QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, for example NONE,
     * CANCELLED or ERROR. It is false when the cache service is unbound.
     */
    private boolean canDownload(String uri)
    {
        if (audioCacheService == null)
            return false;

        CacheState cacheState = audioCacheService.getState(uri);
        return cacheState != CacheState.QUEUED && cacheState != CacheState.DOWNLOADING && cacheState != CacheState.DOWNLOADED && cacheState != CacheState.PLAYING;
    }

    /**
     * Builds the audio connection used by onStart and startPlaybackService and released in onStop.
     */
    private ServiceConnection createAudioServiceConnection()
    {
        return new ServiceConnection()
        {
            @Override
            public final void onServiceConnected(ComponentName className, IBinder service)
            {
                ServiceBinder binder = (ServiceBinder) service;
                // The binder holds a reference that may yield null. In that case the method
                // returns without marking the service bound.
                audioService = (AudioService) binder.serviceReference.get();

                if (audioService == null)
                    return;

                serviceBound = true;
                // Runs before any playlist reconciliation, so the bar reflects the service's
                // current state immediately.
                updateSeekBar();

                if (playlist != null)
                {
                    Playlist servicePlaylist = audioService.getPlaylist();

                    if (servicePlaylist != null && servicePlaylist.size() != 0)
                    {
                        // When both sides hold the same playlist, the activity adopts the
                        // service's instance so the current index it reads is the one the service
                        // updates.
                        if (playlist.isSamePlaylist(servicePlaylist))
                        {
                            playlist = servicePlaylist;
                        }
                        else
                        {
                            // A different playlist in the service is replaced only when that
                            // playlist is not Preparing, Playing or Paused, so another episode
                            // list that is still active is not taken over.
                            if (!(servicePlaylist.state == AudioService.PlaybackState.Preparing || servicePlaylist.state == AudioService.PlaybackState.Playing || servicePlaylist.state == AudioService.PlaybackState.Paused))
                            {
                                // the service is idle, so hand it this activity's playlist
                                audioService.setPlaylist(playlist);
                                audioService.playerType = 2;
                            }
                        }
                    }
                    else
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();

                    // When the service is paused on the shown track, the time starts blinking as
                    // it would after a Paused broadcast.
                    if (audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.state == AudioService.PlaybackState.Paused)
                    {
                        AudioItem activeItem = playlist.getCurrentItem();
                        if (activeItem != null && activeItem.isSameAs(audioService.getCurrentItem()))
                        {
                            stopTimer();
                        }
                    }
                }
                else
                {
                    // With no playlist of its own, the activity adopts the service's playlist only
                    // if the player type is 2 and the playlist's className equals this class name
                    // or the name contains its classNameFragment. It then shows the service's
                    // current track.
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (servicePlaylist != null && servicePlaylist.size() > 0)
                    {
                        if (audioService.getPlayerType() == 2)
                        {
                            // adopt the service's playlist if it belongs to this activity
                            String activityClassName = Podcast_1607888598_090f17cfce_Episode.this.getClass().getName();
                            if (activityClassName.equals(servicePlaylist.className) || activityClassName.contains(servicePlaylist.classNameFragment))
                            {
                                playlist = servicePlaylist;
                                showTrack(playlist.getCurrentIndex());
                            }
                        }
                    }
                }
            }

            @Override
            public final void onServiceDisconnected(ComponentName name)
            {
                serviceBound = false;
                audioService = null;
            }
        };
    }

    /**
     * Builds the cache connection. On connect it selects and preloads the two cache files, shows
     * the shown item's cache status, and restores its saved position unless the audio service is
     * on that track.
     */
    private ServiceConnection createAudioCacheConnection()
    {
        return new ServiceConnection()
        {
            @Override
            public final void onServiceConnected(ComponentName className, IBinder service)
            {
                ServiceBinder binder = (ServiceBinder) service;
                audioCacheService = (AudioCacheService) binder.serviceReference.get();
                cacheBound = true;

                if (audioCacheService != null)
                {
                    audioCacheService.setCurrentFile("audio_cache.dat");
                    audioCacheService.preload("Podcast_1607888598_090f17cfce_cache.dat");

                    if (playlist != null)
                    {
                        AudioItem item = playlist.getItem(trackIndex);
                        if (item != null)
                        {
                            refreshCacheState(item.uri);

                            boolean isCurrentPlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                            boolean isCurrentTrack = isCurrentPlaylist && audioService.currentIndex == trackIndex;

                            // When the audio service is on this track, its live position already
                            // set by updateSeekBar is kept instead of the saved one.
                            if (!isCurrentTrack)
                                restoreSeekPosition(item.uri);
                        }

                        // Menu items depend on cache state, so they are recomputed once the cache
                        // service is available.
                        updateMenuItems();
                    }
                }
            }

            @Override
            public final void onServiceDisconnected(ComponentName name)
            {
                // Clears the field so every later call falls back to intents or to the unbound
                // branches.
                cacheBound = false;
                audioCacheService = null;
            }
        };
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Podcast Episode";
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Podcast_1607888598_090f17cfce_activity_title);
    }

    /**
     * Inflates the control stub, wires the buttons and their context menus, and picks the track to
     * show from saved state or the launch intent. It finishes with ads, volume stream and the
     * theme tint.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1607888598_090f17cfce_activity_title);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.episode_controls);
            // With NO_ID, the inflated view keeps whatever id its own layout root declares.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null)
                stub.setVisibility(View.GONE);
        }

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);

        if (playButton != null)
        {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);

        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }

        if (buttonsView == null)
            buttonsView = (View) findViewById(R.id.buttons);

        if (buttonsView != null)
        {
            registerForContextMenu(buttonsView);
        }

        if (activityIndex == -1)
            activityIndex = AppHelper.getActivityIndex(this, "com.mivorio.dev22397.app142262.Podcast_1607888598_090f17cfce");

        if (savedInstanceState != null)
        {
            // The saved value comes from onSaveInstanceState, which always writes the "Track" key.
            trackIndex = savedInstanceState.getInt("Track");

            if (playlist != null && trackIndex != -1)
                showTrack(trackIndex);
        }

        if (playlist != null && trackIndex == -1)
        {
            final Intent intent = getIntent();
            if (intent != null)
            {
                // A missing TRACK_INDEX gives -1, which showTrack ignores unless the playlist has
                // an item at -1.
                int assignedTrack = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1607888598_090f17cfce_PlaylistManager.getLoadedPlaylist();
                showTrack(assignedTrack);
            }
        }

        // Initialize the ad system
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();

        // The hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // -1 selects the toolbar theme's text colour as the initial tint.
        applyToolbarColor(-1);
    }

    @Override
    public void onDelayedAdLoad()
    {
        // The ad load is repeated when the base class signals a delayed load.
        super.onDelayedAdLoad();

        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Stored under the same "Track" key that onCreate reads back.
        outState.putInt("Track", trackIndex);
    }

    /**
     * The launching intent becomes getIntent for later onStart calls. The playlist is replaced
     * only when the manager has a loaded one. A missing TRACK_INDEX keeps the current track.
     */
    @Override
    public void onNewIntent(Intent intent)
    {
        if (intent != null)
        {
            // Two things happen when onNewIntent() is called: update playlist/item

            setIntent(intent);

            Playlist activePlaylist = Podcast_1607888598_090f17cfce_PlaylistManager.getLoadedPlaylist();
            if (activePlaylist != null)
                playlist = activePlaylist;

            int assignedTrack = intent.getIntExtra("TRACK_INDEX", -1);
            if (assignedTrack != -1)
                showTrack(assignedTrack);
        }
    }

    @Override
    public void onBackPressed()
    {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_episode_main);
    }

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

    /**
     * Order matters here. The playlist and track are shown before binding, then both services are
     * bound, and then the receivers are registered. updateSeekBar at the end returns early until
     * the audio service connects.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        if (playlist == null)
        {
            playlist = Podcast_1607888598_090f17cfce_PlaylistManager.getLoadedPlaylist();
        }

        if (playlist != null)
        {
            int showThis;

            // A track kept from before onStop is redisplayed. Otherwise the intent's TRACK_INDEX
            // is used, and nothing is shown when it is missing.
            if (trackIndex != -1)
            {
                showThis = trackIndex;
                showTrack(showThis);
            }
            else
            {
                final Intent intent = getIntent();
                if (intent != null)
                {
                    showThis = intent.getIntExtra("TRACK_INDEX", -1);
                    if (showThis != -1)
                        showTrack(showThis);
                }
            }
        }

        // Re-read on every start, so preference changes made in PodcastPreferences take effect
        // when returning.
        streamMode = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindingRequested)
        {
            bindingRequested = true;
            // The audio service is only bound here, not started. It is started through
            // startPlaybackService when playback begins.
            Intent startIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.START", null, getApplicationContext(), AudioService.class);
            startIntent.putExtra("com.mivorio.dev22397.app142262.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheBindingRequested)
        {
            cacheBindingRequested = true;

            // The cache service is both started and bound, with BIND_IMPORTANT, so it can keep
            // downloading after this activity unbinds.
            Intent cacheStartIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(cacheStartIntent);
            bindService(cacheStartIntent, cacheConnection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
        }
        else if (cacheBound && audioCacheService != null)
        {
            // An already bound cache service gets the same file selection and preload that the
            // connection callback does.
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.preload("Podcast_1607888598_090f17cfce_cache.dat");
        }

        // Each receiver is registered only when its field is null. onStop unregisters it and
        // clears the field, so each start and stop pair registers once.
        if (audioServiceReceiver == null)
        {
            IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev22397.app142262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev22397.app142262.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev22397.app142262.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev22397.app142262.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                broadcastManager.registerReceiver(audioServiceReceiver, audioServiceFilter);
        }

        if (fileDownloaderReceiver == null)
        {
            IntentFilter fileDownloaderFilter = new IntentFilter("com.mivorio.dev22397.app142262.FileDownloader.broadcast.DOWNLOADED");
            fileDownloaderFilter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS");
            fileDownloaderFilter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED");
            fileDownloaderFilter.addAction("com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR");
            fileDownloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null)
                broadcastManager.registerReceiver(fileDownloaderReceiver, fileDownloaderFilter);
        }

        if (audioCacheReceiver == null)
        {
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DOWNLOADING");
            cacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev22397.app142262.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null)
                broadcastManager.registerReceiver(audioCacheReceiver, cacheFilter);
        }

        updateSeekBar();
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

        // Saves before the unbind below clears audioCacheService.
        AudioCacheService.requestSave(this, audioCacheService);

        // Unbinds when either bound or still pending, and clears both flags so the next onStart
        // binds again.
        if (serviceBound || bindingRequested)
        {
            unbindService(audioConnection);

            serviceBound = false;
            bindingRequested = false;

            audioService = null;
        }

        if (cacheBound || cacheBindingRequested)
        {
            unbindService(cacheConnection);

            cacheBound = false;
            cacheBindingRequested = false;

            audioCacheService = null;
        }

        // Unregistering here means no broadcast reaches this screen while it is stopped; onStart
        // registers fresh receivers.
        if (audioServiceReceiver != null)
        {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (fileDownloaderReceiver != null)
        {
            broadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }

        if (audioCacheReceiver != null)
        {
            broadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        // startTimer stops the blink, which the audio connection starts again when paused here.
        startTimer();
        // Cleared so the next onStart and the lazy getters look the views up again.
        statusText = null;
        seekBar = null;
    }

    /**
     * Keeps references to the menu items so updateMenuItems and updateGotoTrackItem can toggle
     * them outside the menu callbacks.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        goToCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (shareEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null)
                {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }

            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        // The base class overload finishes menu creation with the inflater and a true flag.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Recomputes visibility on every menu preparation. The go-to item requires the service on this
     * playlist and a playlist current index that is neither -1 nor the shown index.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (goToCurrentTrackItem != null)
        {
            if (playlist != null && audioService != null)
            {
                boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrackIndex = playlist.getCurrentIndex();
                boolean isDifferentTrack = currentTrackIndex != -1 && currentTrackIndex != trackIndex;
                goToCurrentTrackItem.setVisible(isCurrentPlaylist && isDifferentTrack);
            }
            else
            {
                goToCurrentTrackItem.setVisible(false);
            }
        }

        // Download, cancel and delete appear only when downloads are enabled, the cache service is
        // bound and a playlist is loaded; otherwise all three are hidden.
        if (Podcast_1607888598_090f17cfce_Episode.downloadEnabled && audioCacheService != null && playlist != null)
        {
            String uri = getCurrentUri();

            AudioItem item = playlist.getItem(trackIndex);
            boolean isDownloadable = item != null && item.isDownloadable();
            boolean isCached = audioCacheService.isCached(uri);
            boolean showDownload = isDownloadable && !isCached;

            if (downloadItem != null)
            {
                boolean enabled = showDownload && canDownload(uri);
                downloadItem.setVisible(enabled);
            }

            if (cancelDownloadItem != null)
            {
                boolean enabled = showDownload && isQueuedOrDownloading(uri);
                cancelDownloadItem.setVisible(enabled);
            }

            if (deleteItem != null)
            {
                boolean enabled = isDownloadable && audioCacheService.isCached(getCurrentUri());
                deleteItem.setVisible(enabled);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handles the options menu. Playback and cache actions act on the shown URI and use the
        // bound services when present, falling back to service intents for the cache.
        switch (item.getItemId())
        {
            case R.id.preferences:
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                return true;

            case R.id.goto_current_track:
                {
                    int currentTrack = -1;
                    // -1 is the no-toast marker. It is replaced by a string resource only when
                    // there is no playlist or no current track.
                    int toastText = -1;

                    if (playlist != null)
                    {
                        currentTrack = playlist.getCurrentIndex();
                        if (currentTrack != -1)
                        {
                            showTrack(currentTrack);
                        }
                        else
                        {
                            toastText = R.string.no_current_track;
                        }
                    }
                    else
                    {
                        toastText = R.string.error_no_playlist;
                    }

                    if (toastText != -1)
                        Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
                }
                return true;

            case R.id.share:
                {
                    String postText = null;

                    // The window title is the fallback when no item is shown.
                    String title = getTitle().toString();

                    String text = "";
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null)
                        {
                            title = audioItem.title;
                            String artist = audioItem.artist;
                            String album = audioItem.album;
                            String date = audioItem.date;

                            boolean haveArtist = !(artist == null || artist.length() == 0);
                            boolean haveAlbum = !(album == null || album.length() == 0);
                            boolean haveDate = !(date == null || date.length() == 0);

                            // Builds "title (details) uri". For example, artist X with a parseable
                            // date gives "T (X, formatted date) uri". A date alone gives "T
                            // (formatted date) uri" with no comma. An artist with an unparseable
                            // date gives "T (X) uri".
                            if (haveArtist || haveAlbum || haveDate)
                            {
                                // Some text to combine
                                title += " (";
                                if (haveArtist)
                                {
                                    // Have artist. Below this we may have album, date, or both or none
                                    title += artist;
                                    if (haveAlbum)
                                        title += ", " + album;

                                    if (haveDate)
                                    {
                                        Date dateObject = DateParser.parse(date);
                                        if (dateObject != null)
                                            title += ", " + DateUtils.formatDateTime(this, dateObject.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                                else if (haveAlbum)
                                {
                                    // Have album, no artist. Below this we have date or no date.
                                    title += album;
                                    if (haveDate)
                                    {
                                        Date dateObject = DateParser.parse(date);
                                        if (dateObject != null)
                                            title += ", " + DateUtils.formatDateTime(this, dateObject.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }

                                if (haveDate && !haveArtist && !haveAlbum)
                                {
                                    Date dateObject = DateParser.parse(date);
                                    if (dateObject != null)
                                        title += DateUtils.formatDateTime(this, dateObject.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }

                                // Add one close paren
                                title += ")";
                            }

                            title += " ";
                            title += audioItem.uri;
                            text = title;
                        }
                    }

                    // Only the assembled title goes into the listening_to string used as the
                    // shared text.
                    postText = getString(R.string.listening_to, title);

                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, postText);
                    startActivity(share);
                }
                return true;

            case R.id.stop:
                // STOP is sent only while the service holds this playlist, even if it is on
                // another track.
                if (isPlaylistActive())
                {
                    Intent stopIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(stopIntent);
                }
                return true;

            case R.id.rewind:
                if (isPlaylistActive())
                {
                    // The service seeks to 0 only when it is on the shown track. The shown
                    // track's saved progress and bar are reset.
                    if (isPlayingCurrentTrack())
                        audioService.seekTo(0);
                    if (audioCacheService != null)
                        audioCacheService.setProgress(getCurrentUri(), 0);
                    if (getSeekBar() != null)
                    {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                return true;

            case R.id.download:
                // With the cache service bound the download is queued directly; otherwise a
                // DOWNLOAD intent with AUTOPLAY false starts the service to do it.
                if (audioCacheService != null)
                {
                    audioCacheService.queueDownload(getCurrentUri(), false);
                }
                else
                {
                    Intent cacheIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    cacheIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUri());
                    cacheIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                    startService(cacheIntent);
                }
                return true;

            case R.id.cancel_download:
                if (audioCacheService != null)
                    audioCacheService.cancelDownload(getCurrentUri());

                return true;

            case R.id.delete:

                // Deletion uses the bound service or a DELETE intent; the DELETED broadcast then
                // updates the status and menu.
                if (audioCacheService != null)
                {
                    audioCacheService.deleteCache(getCurrentUri());
                }
                else
                {
                    Intent deleteIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUri());
                    startService(deleteIntent);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the control context menu. Every item requires a bound cache service and a loaded
     * playlist. A downloadable, uncached item gets download, cancel, stream, pause and stop
     * options. Any other item gets play, pause and stop. Rewind and delete can appear in both
     * cases.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu == null)
            return;

        menu.setHeaderTitle(R.string.audio_context_menu_title);

        if (audioCacheService != null && playlist != null)
        {
            AudioItem item = playlist.getItem(trackIndex);
            boolean isDownloadable = item != null && item.isDownloadable();
            boolean isCached = isDownloadable && audioCacheService.isCached(getCurrentUri());

            if (isDownloadable && !isCached)
            {
                // Both download entries depend on the static downloadEnabled flag and on
                // canDownload for the shown URI.
                if (downloadEnabled && canDownload(getCurrentUri()))
                {
                    addContextMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                    addContextMenuItem(menu, 12, R.string.audio_context_menu_download);
                }
                if (isQueuedOrDownloading(getCurrentUri()))
                    addContextMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);

                boolean showStream = false;

                String uri = getCurrentUri();
                if (audioCacheService != null)
                {
                    CacheState cacheState = audioCacheService.getState(uri);
                    // Stream is offered only when the item is not already streaming, downloading,
                    // downloaded, playing or paused.
                    showStream =
                            cacheState != CacheState.STREAMING &&
                                    cacheState != CacheState.DOWNLOADING &&
                                    cacheState != CacheState.DOWNLOADED &&
                                    cacheState != CacheState.PLAYING &&
                                    cacheState != CacheState.PAUSED;
                }

                if (showStream)
                    addContextMenuItem(menu, 14, R.string.audio_context_menu_stream);

                if (isPlayingCurrentTrack())
                {
                    if (audioService.isPlaying())
                        addContextMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }

                if (isPlayingCurrentTrack())
                {
                    if (audioService.isPlaying() || audioService.isPaused())
                        addContextMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }

            }
            else
            {
                // With no audio service, isPlayingCurrentTrack is false, so Play is always added
                // without touching the service.
                if (audioService == null)
                {
                    if (!isPlayingCurrentTrack() || !audioService.isPlaying())
                        addContextMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
                else
                {
                    if (!isPlayingCurrentTrack() || !audioService.isPlaying())
                        addContextMenuItem(menu, 15, R.string.audio_context_menu_play);

                    if (isPlayingCurrentTrack())
                    {
                        if (audioService.isPlaying())
                            addContextMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }

                    if (isPlayingCurrentTrack())
                    {
                        if (audioService.isPlaying() || audioService.isPaused())
                            addContextMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
            }

            // Rewind appears only when the bar has progress above 0.
            if (seekBar != null && seekBar.getProgress() > 0)
                addContextMenuItem(menu, 18, R.string.audio_context_menu_rewind);

            // Delete depends only on the cached state, so it also appears for cached items that
            // are not downloadable.
            if (audioCacheService.isCached(getCurrentUri()))
                addContextMenuItem(menu, 19, R.string.audio_context_menu_delete);
        }
    }

    /**
     * Skips ids already in the menu, so a repeated add does not duplicate an item. The ids 11 to
     * 19 are the ones onContextItemSelected handles.
     */
    private static void addContextMenuItem(ContextMenu menu, int actionId, int textId)
    {
        if (menu.findItem(actionId) == null)
            menu.add(ContextMenu.NONE, actionId, 0, textId);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        Intent cacheIntent;

        switch (item.getItemId())
        {
            case 11:
                // Download and play
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null)
                    {
                        // A fresh request code from RequestCodes.next keeps each play
                        // PendingIntent distinct from earlier ones.
                        final int requestCode = RequestCodes.next();
                        final PendingIntent pendingIntent = Podcast_1607888598_090f17cfce.createPlayPendingIntent(this, playlist, trackIndex, audioItem.title, requestCode);

                        if (audioCacheService != null)
                        {
                            // The bound service gets the PendingIntent directly; otherwise it
                            // travels as an extra with AUTOPLAY true.
                            audioCacheService.queueDownloadWithOptions(getCurrentUri(), false, true, pendingIntent);
                        }
                        else
                        {
                            Intent intent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUri());
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY_INTENT", pendingIntent);

                            startService(intent);
                        }

                        getActivityTitleForAnalytics();
                    }
                }
                return true;

            case 12:
                // Download
                if (audioCacheService != null)
                {
                    audioCacheService.queueDownload(getCurrentUri(), false);
                }
                else
                {
                    cacheIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    cacheIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUri());
                    cacheIntent.putExtra("com.mivorio.dev22397.app142262.extra.AUTOPLAY", false);
                    startService(cacheIntent);
                }

                return true;

            case 13:
                // Cancel Download
                if (audioCacheService != null)
                {
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                return true;

            case 14:
                // Stream
                startPlayback(PlayerType.STREAM);

                getActivityTitleForAnalytics();
                return true;

            case 15:
                // Play
                startPlayback(streamMode);

                getActivityTitleForAnalytics();
                return true;

            case 16:
                // Pause
                if (isPlayingCurrentTrack())
                    pausePlayback();

                return true;

            case 17:
                // Stop
                if (isPlaylistActive())
                {
                    Intent stopIntent = new Intent("com.mivorio.dev22397.app142262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(stopIntent);
                }
                return true;

            case 18:
                // Rewind
                if (isPlaylistActive())
                {
                    // As in the options menu, the service seeks only when on this track, while the
                    // saved progress and the bar are reset either way.
                    if (isPlayingCurrentTrack())
                        audioService.seekTo(0);
                    if (audioCacheService != null)
                        audioCacheService.setProgress(getCurrentUri(), 0);
                    if (getSeekBar() != null)
                    {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                return true;

            case 19:
                // Delete
                if (audioCacheService != null)
                {
                    audioCacheService.deleteCache(getCurrentUri());
                }
                else
                {
                    cacheIntent = new Intent("com.mivorio.dev22397.app142262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    cacheIntent.putExtra("com.mivorio.dev22397.app142262.extra.FROM_URI", getCurrentUri());
                    startService(cacheIntent);
                }

                return true;
        }

        // Ids not handled above go to the base class.
        return super.onContextItemSelected(item);
    }
}
