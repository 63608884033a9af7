package com.mivorio.dev22397.app142262;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * HTTP helpers for downloading a file with progress reports.
 */
public final class HttpUtils
{
	/** Follows a download; progress is reported each time another buffer full has been written. */
	public interface ProgressCallback
	{
		int getBufferSize();

		/** Returns true when the download should be aborted. */
		boolean onProgress(long bytes);

		/** The size the server announced, or -1 when it is unknown. */
		void setTotalBytes(long bytes);
	}

	private HttpUtils()
	{
	}

	public static HttpURLConnection openConnection(String url, String acceptHeader, String userAgent,
			int connectTimeout, int readTimeout) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		if (acceptHeader != null)
		{
			connection.setRequestProperty("Accept", acceptHeader);
		}
		if (userAgent != null)
		{
			connection.setRequestProperty("User-Agent", userAgent);
		}
		return connection;
	}

	/** True when the response's content type starts with one of the given types. */
	public static boolean hasUnacceptableContentType(HttpURLConnection connection, Collection<String> types)
	{
		String contentType = connection.getContentType();
		if (contentType != null)
		{
			contentType = contentType.toLowerCase(Locale.US);
			for (String type : types)
			{
				if (contentType.startsWith(type))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Writes the response body to file. An error status throws; a failed or aborted download
	 * leaves no partial file behind.
	 */
	public static void downloadToFile(HttpURLConnection connection, File file, ProgressCallback callback) throws IOException
	{
		boolean complete = false;
		InputStream in;
		try
		{
			in = connection.getInputStream();
		}
		catch (IOException e)
		{
			connection.disconnect();
			throw e;
		}
		try
		{
			callback.setTotalBytes(connection.getContentLengthLong());
			byte[] buffer = new byte[callback.getBufferSize()];
			long done = 0;
			try (OutputStream out = new FileOutputStream(file))
			{
				int count;
				while ((count = fill(in, buffer)) > 0)
				{
					out.write(buffer, 0, count);
					done += count;
					if (callback.onProgress(done))
					{
						return;
					}
				}
			}
			complete = true;
		}
		finally
		{
			in.close();
			connection.disconnect();
			if (!complete)
			{
				file.delete();
			}
		}
	}

	// Reads until the buffer is full or the stream ends; returns the count read.
	private static int fill(InputStream in, byte[] buffer) throws IOException
	{
		int count = 0;
		int read;
		while ((count < buffer.length) && ((read = in.read(buffer, count, buffer.length - count)) > 0))
		{
			count += read;
		}
		return count;
	}
}
