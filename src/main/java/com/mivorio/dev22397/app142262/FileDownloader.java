/*
 * Runs download requests one at a time on the IntentService worker thread, saves each URL to a
 * file and reports every stage through local broadcasts. onHandleIntent reads the request extras
 * and calls downloadFile. downloadFile holds a Wi-Fi lock, opens the connection through HttpUtils
 * and streams into the file with a ProgressListener that sends progress broadcasts. Cancel
 * requests are handled in onStartCommand on the main thread. When they match the current download,
 * they set the shared cancelled flags, and the listener returns those flags to stop the transfer.
 */
package com.mivorio.dev22397.app142262;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * These describe the download in progress. onHandleIntent writes them on the worker thread and
	 * onStartCommand reads them on the main thread, which is why they are volatile.
	 */
	private volatile boolean cancelled;
	private volatile long timestamp;
	private volatile String fromUri;
	LocalBroadcastManager broadcastManager;

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Both flags are set so that a transfer still running on the worker thread stops at its
		// next progress callback.
		cancelled = true;
		if (progressListener != null)
			progressListener.cancelled = true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		fromUri = intent.getStringExtra(FileDownloader.EXTRA_FROM_URI);
		timestamp = intent.getLongExtra(FileDownloader.EXTRA_TIMESTAMP, 0);
		final String toPath = intent.getStringExtra(FileDownloader.EXTRA_TO_PATH);
		final String acceptHeader = intent.getStringExtra(FileDownloader.EXTRA_ACCEPT_HEADER);
		final ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(FileDownloader.EXTRA_UNACCEPTABLE_MIME_TYPES);
		// The file is overwritten when the extra is absent.
		final boolean overwrite = intent.getBooleanExtra(FileDownloader.EXTRA_OVERWRITE, true);

		// A missing source or destination is reported as an error without touching the network.
		if (fromUri == null || toPath == null) {
			broadcastError(fromUri, getString(R.string.error_invalid_parameters), intent);
		} else {
			final File result = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);
			// If result is null, downloadFile has already sent an ERROR broadcast, so nothing more
			// goes out here.
			if (cancelled) {
				broadcastCancelled(fromUri, intent);
			} else if (result != null) {
				broadcastDownloaded(fromUri, result.getAbsolutePath(), intent);
			}
		}
	}

	private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite, Intent originalIntent) {
		File result = null;
		if (fromUri != null && toPath != null) {
			File outFile = new File(toPath);
			// A directory target gets a file name guessed from the URL. For example, toPath
			// /sdcard/Download and a URL ending in /a.pdf give /sdcard/Download/a.pdf.
			if (outFile.isDirectory()) {
				final String filename = URLUtil.guessFileName(fromUri, null, null);
				if (filename == null)
					throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
				outFile = new File(outFile, filename);
			}
			// If overwriting is off and the file exists, the existing file is returned with no
			// network access and no DOWNLOADING broadcast, and onHandleIntent reports it as
			// downloaded.
			if (overwrite || !outFile.exists()) {
				final WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
				final WifiManager.WifiLock lock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");

				try {
					if (lock != null) {
						// The lock is not reference-counted, so the single release in the finally
						// block frees it.
						lock.setReferenceCounted(false);
						try {
							lock.acquire();
						} catch (UnsupportedOperationException e) {
							e.printStackTrace();
						}
					}

					broadcastDownloading(fromUri, outFile.getAbsolutePath(), originalIntent);
					// Each download gets a new listener holding a copy of the request intent. It
					// is kept in a field so that onStartCommand and onDestroy can flag it.
					progressListener = new ProgressListener(fromUri, new Intent(originalIntent));
					if (fromUri == null)
						throw new IllegalArgumentException("spec cannot be null");
					final HttpURLConnection connection = HttpUtils.openConnection(fromUri, acceptHeader, null, 30000, 60000);
					if (connection != null) {
						// A rejected content type disconnects and throws FileNotFoundException.
						// The IOException handler below turns that into an ERROR broadcast with
						// this message.
						if (unacceptableMimeTypes != null && HttpUtils.hasUnacceptableContentType(connection, unacceptableMimeTypes)) {
							connection.disconnect();
							throw new FileNotFoundException("Unacceptable content-type.");
						}
						HttpUtils.downloadToFile(connection, outFile, progressListener);
					}
					result = outFile;
				} catch (IOException e) {
					e.printStackTrace();
					broadcastError(fromUri, e.getMessage(), originalIntent);
				} finally {
					// The lock is released only if held, because acquiring it may have failed.
					if (lock != null && lock.isHeld())
						lock.release();
				}
			} else {
				result = outFile;
			}
		}
		return result;
	}

	ProgressListener progressListener;

	private void broadcastDownloading(String fromUri, String toPath, Intent originalIntent) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_DOWNLOADING);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The request's extras are copied first, then FROM_URI and TO_PATH are added, so the
		// resolved absolute path replaces the requested one.
		if (originalIntent != null)
			intent.putExtras(originalIntent.getExtras());
		intent.putExtra(FileDownloader.EXTRA_FROM_URI, fromUri);
		intent.putExtra(FileDownloader.EXTRA_TO_PATH, toPath);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastDownloaded(String fromUri, String toPath, Intent originalIntent) {
		final Intent broadcast = new Intent();
		broadcast.setAction(FileDownloader.ACTION_DOWNLOADED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		if (originalIntent != null)
			broadcast.putExtras(originalIntent.getExtras());
		broadcast.putExtra(FileDownloader.EXTRA_FROM_URI, fromUri);
		broadcast.putExtra(FileDownloader.EXTRA_TO_PATH, toPath);
		broadcastManager.sendBroadcast(broadcast);

	}

	private void broadcastCancelled(String fromUri, Intent originalIntent) {
		final Intent intent = new Intent();
		intent.setAction(FileDownloader.ACTION_CANCELLED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		if (originalIntent != null)
			intent.putExtras(originalIntent.getExtras());
		intent.putExtra(FileDownloader.EXTRA_FROM_URI, fromUri);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastError(String fromUri, String message, Intent originalIntent) {
		final Intent intent = new Intent();
		intent.setAction(FileDownloader.ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		if (originalIntent != null)
			intent.putExtras(originalIntent.getExtras());
		intent.putExtra(FileDownloader.EXTRA_FROM_URI, fromUri);
		intent.putExtra(FileDownloader.EXTRA_ERROR_MESSAGE, message);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * This runs on the main thread as each start intent arrives. A cancel therefore takes effect
	 * while an earlier download is still busy on the worker thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (action != null) {
				if (action.equals(ACTION_CANCEL)) {
					final String cancelFromUri = intent.getStringExtra(FileDownloader.EXTRA_FROM_URI);
					final long cancelTimestamp = intent.getLongExtra(FileDownloader.EXTRA_TIMESTAMP, 0);
					// A zero timestamp on either side skips the ordering check. For example, if
					// the current download has timestamp 1000, a cancel stamped 900 is ignored and
					// one stamped 1000 or later applies.
					final boolean newer = cancelTimestamp == 0 || timestamp == 0 || cancelTimestamp >= timestamp;
					// A null URI cancels whatever is running. An empty string matches nothing.
					if (cancelFromUri == null || (cancelFromUri.length() > 0 && cancelFromUri.equals(fromUri) && newer)) {
						cancelled = true;
						if (progressListener != null)
							progressListener.cancelled = true;
						broadcastCancelled(fromUri, intent);
						// Stopping the service also runs onDestroy, which sets the flags again.
						stopSelf();
					}
				}
			}
		}

		// Every intent, cancel intents included, is passed on to the superclass, which queues it
		// for onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Connects the HttpUtils transfer to the progress broadcasts. Its cancelled flag is set from
	 * outside by onStartCommand and onDestroy.
	 */
	final class ProgressListener implements HttpUtils.ProgressCallback {
		ProgressListener(String fromUri, Intent originalIntent) {
			this.fromUri = fromUri;
			this.originalIntent = originalIntent;
		}

		@Override
		public final int getBufferSize() {
			// The buffer is 5% of the total size, but never less than MY_BUFFER_SIZE. For example,
			// a total of 100,000,000 bytes gives 5,000,000, while a total of 0 gives 2,097,152.
			return Math.max((int) (0.05 * (double) totalBytes), MY_BUFFER_SIZE);
		}

		// Returns true when the download should be aborted.
		@Override
		public final boolean onProgress(long bytes) {
			// No progress broadcasts are sent after cancellation.
			if (!cancelled) {
				broadcastProgress(fromUri, bytes, totalBytes, originalIntent);
			}
			return cancelled;
		}

		@Override
		public final void setTotalBytes(long bytes) {
			// Until this is called, totalBytes is 0, so progress broadcasts report a total of 0
			// and the buffer size falls back to its minimum.
			totalBytes = bytes;
		}

		boolean cancelled;
		private String fromUri;
		private Intent originalIntent;
		private long totalBytes;
	}

	private void broadcastProgress(String fromUri, long progressBytes, long totalBytes, Intent originalIntent) {
		final Intent intent = new Intent();
		intent.setAction(FileDownloader.ACTION_PROGRESS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		if (originalIntent != null)
			intent.putExtras(originalIntent.getExtras());
		intent.putExtra(FileDownloader.EXTRA_FROM_URI, fromUri);
		intent.putExtra(FileDownloader.EXTRA_PROGRESS_BYTES, progressBytes);
		intent.putExtra(FileDownloader.EXTRA_TOTAL_BYTES, totalBytes);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * 2 MiB, which is 2,097,152 bytes, the lower bound for getBufferSize.
	 */
	private static final int MY_BUFFER_SIZE = 1024 * 1024 * 2;

	/**
	 * The ACTION_* constants from here up to ACTION_CANCEL are actions this service broadcasts.
	 * ACTION_CANCEL is an incoming action handled in onStartCommand.
	 */
	public static final String ACTION_DOWNLOADING = "com.mivorio.dev22397.app142262.FileDownloader.broadcast.DOWNLOADING";
	public static final String ACTION_DOWNLOADED = "com.mivorio.dev22397.app142262.FileDownloader.broadcast.DOWNLOADED";
	public static final String ACTION_CANCELLED = "com.mivorio.dev22397.app142262.FileDownloader.broadcast.CANCELLED";
	public static final String ACTION_PROGRESS = "com.mivorio.dev22397.app142262.FileDownloader.broadcast.PROGRESS";
	public static final String ACTION_ERROR = "com.mivorio.dev22397.app142262.FileDownloader.broadcast.ERROR";
	public static final String ACTION_CANCEL = "com.mivorio.dev22397.app142262.FileDownloader.action.CANCEL";
	/**
	 * The extra keys are used both in request intents and in the broadcasts, which also carry the
	 * request's own extras.
	 */
	public static final String EXTRA_FROM_URI = "com.mivorio.dev22397.app142262.extra.FROM_URI";
	public static final String EXTRA_TO_PATH = "com.mivorio.dev22397.app142262.extra.TO_PATH";
	public static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev22397.app142262.extra.ACCEPT_HEADER";
	public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev22397.app142262.extra.UNACCEPTABLE_MIME_TYPES";
	public static final String EXTRA_OVERWRITE = "com.mivorio.dev22397.app142262.extra.OVERWRITE";
	public static final String EXTRA_PROGRESS_BYTES = "com.mivorio.dev22397.app142262.extra.PROGRESS_BYTES";
	public static final String EXTRA_TOTAL_BYTES = "com.mivorio.dev22397.app142262.extra.TOTAL_BYTES";
	public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev22397.app142262.extra.ERROR_MESSAGE";
	/**
	 * A missing timestamp reads as 0, which turns off the cancel ordering check.
	 */
	public static final String EXTRA_TIMESTAMP = "com.mivorio.dev22397.app142262.extra.TIMESTAMP";
}
