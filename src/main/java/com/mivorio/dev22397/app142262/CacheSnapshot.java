package com.mivorio.dev22397.app142262;

/**
 * Read access to the cache state of episodes, as the episode lists show it.
 */
public interface CacheSnapshot
{
	/** Told when the state of a cache entry changes. */
	interface CacheListener
	{
		void onStateChanged(String key, CacheItem.CacheState state);
	}

	CacheItem.CacheState getState(String key);

	/** The saved playback position of the entry, or -1 when there is none. */
	int getProgress(String key);
}
