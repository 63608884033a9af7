package com.mivorio.dev22397.app142262;

import android.content.Context;
import android.text.format.Formatter;

import java.util.Locale;

/**
 * Texts of the podcast screens: playing positions and durations as clock times, download
 * progress as byte sizes, and byte counts scaled for an int-based ProgressBar.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /** A position in milliseconds as m:ss, or h:mm:ss from one hour on. */
    public static String format(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds / 60) % 60;
        seconds = seconds % 60;

        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /** A track duration in seconds, shown like format. */
    public static String formatDuration(long seconds) {
        return format(seconds * 1000);
    }

    /** Fills format (two %s) with the downloaded and the total size, e.g. "1.5 MB". */
    public static String formatProgress(Context context, long bytes, long totalBytes, String format) {
        return String.format(format, Formatter.formatFileSize(context, bytes),
                Formatter.formatFileSize(context, totalBytes));
    }

    /** Fills format (one %s) with the downloaded size when the total is unknown. */
    public static String formatProgress(Context context, long bytes, String format) {
        return String.format(format, Formatter.formatFileSize(context, bytes));
    }

    /** A byte count in kilobytes, so that large files fit a ProgressBar's int range. */
    public static int toProgressValue(long bytes) {
        return (int) (bytes / 1024);
    }
}
