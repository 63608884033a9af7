/*
 * Checks TimeFormatter's clock, size and progress helpers. format takes milliseconds and drops the
 * remainder (999 gives 0:00), formatDuration takes seconds, and the hour field appears only from
 * one hour up.
 */
package com.mivorio.dev22397.app142262;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.format.Formatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeFormatterTest {

    @Test
    public void clockTimesFromMillisecondsAndSeconds() {
        assertEquals("0:00", TimeFormatter.format(999));
        assertEquals("1:05", TimeFormatter.format(65000));
        assertEquals("59:59", TimeFormatter.format(3599000));
        assertEquals("1:02:05", TimeFormatter.format(3725000));
        assertEquals("1:30", TimeFormatter.formatDuration(90));
        assertEquals("1:00:00", TimeFormatter.formatDuration(3600));
    }

    @Test
    public void downloadProgressAsSizesAndKilobytes() {
        Context context = RuntimeEnvironment.getApplication();
        // Expected texts are built with Android's own file-size formatter, so they follow the
        // locale the same way the app's output does.
        String of = context.getString(R.string.downloading_x_of_y_bytesize);
        assertEquals("Downloading " + Formatter.formatFileSize(context, 1536) + " of "
                + Formatter.formatFileSize(context, 2097152),
                TimeFormatter.formatProgress(context, 1536, 2097152, of));
        assertEquals("Downloading " + Formatter.formatFileSize(context, 1536),
                TimeFormatter.formatProgress(context, 1536, context.getString(R.string.downloading_x_bytesize)));
        // A 3 GB download still fits the int range of a ProgressBar.
        assertEquals(3145728, TimeFormatter.toProgressValue(3L * 1024 * 1024 * 1024));
        // Progress values are whole kilobytes, rounded down: 2047 bytes gives 1, and 3 GB is 3 ×
        // 1024 × 1024 = 3145728.
        assertEquals(1, TimeFormatter.toProgressValue(2047));
    }
}
