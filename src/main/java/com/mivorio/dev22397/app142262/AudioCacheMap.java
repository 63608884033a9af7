package com.mivorio.dev22397.app142262;

import android.os.Environment;
import android.webkit.URLUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache entries of one cache file, keyed by episode URI, at most capacity of them: adding
 * one more drops the least recently used entry and deletes its downloaded file. Downloaded
 * files live in the device's Podcasts folder. The service thread and the saver, loader and
 * updater threads share a map, so every access is synchronized.
 */
public class AudioCacheMap
{
	/** Told when the file of a dropped entry has been deleted, or could not be. */
	public interface FileDeleteListener
	{
		void onFileDeleted(String cacheFileName, String filePath, boolean success);
	}

	public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

	private final int capacity;
	private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<>(16, 0.75f, true);

	CacheSnapshot.CacheListener listener;
	FileDeleteListener fileDeleteListener;

	public AudioCacheMap(int capacity, FileDeleteListener fileDeleteListener)
	{
		this.capacity = capacity;
		this.fileDeleteListener = fileDeleteListener;
	}

	public synchronized boolean containsItem(String key)
	{
		return items.containsKey(key);
	}

	public synchronized CacheItem getCacheItem(String key)
	{
		CacheItem item = items.get(key);
		return (item != null) ? item : CacheItem.empty();
	}

	public synchronized CacheItem.CacheState getState(String key)
	{
		CacheItem item = items.get(key);
		return (item != null) ? item.state : CacheItem.CacheState.NONE;
	}

	public synchronized int getProgress(String key)
	{
		CacheItem item = items.get(key);
		return (item != null) ? item.progress : -1;
	}

	/** A file is cached while its entry is pinned. */
	public synchronized boolean isCached(String key)
	{
		CacheItem item = items.get(key);
		return (item != null) && item.pinned;
	}

	public synchronized String getFileName(String key)
	{
		CacheItem item = items.get(key);
		return (item != null) ? item.fileName : "";
	}

	public String getDirectory()
	{
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS).getAbsolutePath();
	}

	/**
	 * The full path of the file of the entry keyed keyOrFileName; a name that is no key is taken
	 * as the file name itself (the screens pass CacheItem.fileName).
	 */
	public synchronized String getFilePath(String keyOrFileName)
	{
		CacheItem item = items.get(keyOrFileName);
		String fileName = (item != null) ? item.fileName : keyOrFileName;
		return new File(getDirectory(), fileName).getAbsolutePath();
	}

	/** A file name of its own for the URI: its hash, then the name the URI ends in. */
	public String createFileName(String key)
	{
		return Integer.toHexString(key.hashCode()) + "_" + URLUtil.guessFileName(key, null, null);
	}

	public synchronized void setFileName(String key, String fileName)
	{
		getOrAdd(key).fileName = fileName;
	}

	public synchronized void setPinned(String key, boolean pinned)
	{
		getOrAdd(key).pinned = pinned;
	}

	public synchronized void setProgress(String key, int progress)
	{
		getOrAdd(key).progress = progress;
	}

	public void setState(String key, CacheItem.CacheState state)
	{
		boolean changed;
		synchronized (this)
		{
			CacheItem item = getOrAdd(key);
			changed = item.state != state;
			item.state = state;
		}
		if (changed && (listener != null))
		{
			listener.onStateChanged(key, state);
		}
	}

	public void setProgressAndState(String key, int progress, CacheItem.CacheState state)
	{
		setProgress(key, progress);
		setState(key, state);
	}

	/** Takes over every entry of other; where both hold a key, other's entry wins. */
	public void merge(AudioCacheMap other)
	{
		ArrayList<Map.Entry<String, CacheItem>> entries;
		synchronized (other)
		{
			entries = new ArrayList<>(other.items.entrySet());
		}
		synchronized (this)
		{
			for (Map.Entry<String, CacheItem> entry : entries)
			{
				put(entry.getKey(), entry.getValue());
			}
		}
	}

	synchronized void writeTo(DataOutputStream out) throws IOException
	{
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet())
		{
			CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			out.writeUTF(item.fileName);
			out.writeUTF(item.state.name());
			out.writeBoolean(item.pinned);
			out.writeInt(item.progress);
		}
	}

	synchronized void readFrom(DataInputStream in) throws IOException
	{
		for (int count = in.readInt(); count > 0; count--)
		{
			String key = in.readUTF();
			CacheItem item = new CacheItem();
			item.fileName = in.readUTF();
			item.state = CacheItem.CacheState.valueOf(in.readUTF());
			item.pinned = in.readBoolean();
			item.progress = in.readInt();
			put(key, item);
		}
	}

	private CacheItem getOrAdd(String key)
	{
		CacheItem item = items.get(key);
		if (item == null)
		{
			item = new CacheItem();
			put(key, item);
		}
		return item;
	}

	private void put(String key, CacheItem item)
	{
		items.put(key, item);

		Iterator<Map.Entry<String, CacheItem>> eldest = items.entrySet().iterator();
		while (items.size() > capacity)
		{
			Map.Entry<String, CacheItem> entry = eldest.next();
			eldest.remove();
			deleteFile(entry.getKey(), entry.getValue().fileName);
		}
	}

	private void deleteFile(final String key, String fileName)
	{
		if (fileName.length() > 0)
		{
			final String path = new File(getDirectory(), fileName).getAbsolutePath();
			if (new File(path).exists())
			{
				new FileDeleter(new FileDeleter.DeleteCallback()
				{
					@Override
					public void onComplete(boolean success)
					{
						if (fileDeleteListener != null)
						{
							fileDeleteListener.onFileDeleted(key, path, success);
						}
					}
				}).execute(path);
			}
		}
	}
}
