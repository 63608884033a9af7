package com.mivorio.dev22397.app142262;

import android.content.Context;

/**
 * One entry of the audio cache, keyed by the episode's URI: the name of its downloaded file, its
 * state, whether that file is kept (pinned) and the saved playback position in milliseconds.
 */
public final class CacheItem
{
	public enum CacheState
	{
		NONE(R.string.cache_state_none),
		QUEUED(R.string.cache_state_queued),
		DOWNLOADING(R.string.status_downloading),
		DOWNLOADED(R.string.cache_state_downloaded),
		PLAYING(R.string.cache_state_playing),
		PAUSED(R.string.cache_state_paused),
		STOPPED(R.string.cache_state_stopped),
		STREAMING(R.string.cache_state_streaming),
		READY(R.string.cache_state_ready),
		ERROR(R.string.cache_state_error),
		CANCELLED(R.string.cache_state_cancelled);

		private final int labelId;

		CacheState(int labelId)
		{
			this.labelId = labelId;
		}

		/** The text the episode screens show for this state. */
		public String getLabel(Context context)
		{
			return context.getString(labelId);
		}
	}

	public String fileName = "";
	public CacheState state = CacheState.NONE;
	public boolean pinned;
	public int progress;

	public static CacheItem empty()
	{
		return new CacheItem();
	}
}
