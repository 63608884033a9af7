/*
 * Each request runs on the IntentService worker thread. onHandleIntent reads the item, asset
 * folder and sound type from the extras, openEpisode picks the stream, and store copies it into
 * the media store. Only the uri that store returns is set as the default. The opened stream is
 * closed after store whether store succeeds or throws.
 */
package com.mivorio.dev22397.app142262;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes an episode the default ringtone, notification or alarm sound: copies its file (bundled
 * asset, local file, downloaded copy or else the remote file itself) to the public folder of that
 * kind of sound, adds it to the media store and sets it as the default. The screens hear the
 * outcome through the RINGTONE_SET or ERROR local broadcast.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Extras of a request: the AudioItem, the asset folder (used only for bundled assets) and a
     * RingtoneManager TYPE_* constant, which defaults to the ringtone type.
     */
    private static final String EXTRA_AUDIO_ITEM = "com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_ITEM";
    private static final String EXTRA_AUDIO_FOLDER = "com.mivorio.dev22397.app142262.SetRingtoneService.AUDIO_FOLDER";
    private static final String EXTRA_RINGTONE_TYPE = "com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_TYPE";

    private static final String BROADCAST_RINGTONE_SET = "com.mivorio.dev22397.app142262.SetRingtoneService.RINGTONE_SET";
    private static final String BROADCAST_ERROR = "com.mivorio.dev22397.app142262.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent leaves item null, which skips all work and ends in the ERROR broadcast.
        final AudioItem item = (intent != null) ? intent.<AudioItem>getParcelableExtra(EXTRA_AUDIO_ITEM) : null;
        final String folder = (intent != null) ? intent.getStringExtra(EXTRA_AUDIO_FOLDER) : null;
        final int type = (intent != null) ? intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE) : 0;

        boolean done = false;

        if (item != null) {
            try {
                final InputStream in = openEpisode(item, folder);

                try {
                    final Uri uri = store(in, item, type);

                    // store returns null when the media store insert fails; the default is then
                    // left unchanged and done stays false.
                    if (uri != null) {
                        RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                        done = true;
                    }
                } finally {
                    in.close();
                }
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }

        final Intent result = new Intent(done ? BROADCAST_RINGTONE_SET : BROADCAST_ERROR);
        // A receiver's filter must list the default category, because an IntentFilter rejects
        // intents that carry categories it lacks.
        result.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }

    /**
     * Writes the sound to the folder of its type (Ringtones, Notifications or Alarms) as a media
     * store entry marked with that type, and returns the entry's uri.
     */
    private Uri store(InputStream in, AudioItem item, int type) throws IOException {
        final String directory;

        if (type == RingtoneManager.TYPE_NOTIFICATION) {
            directory = Environment.DIRECTORY_NOTIFICATIONS;
        } else if (type == RingtoneManager.TYPE_ALARM) {
            directory = Environment.DIRECTORY_ALARMS;
        } else {
            directory = Environment.DIRECTORY_RINGTONES;
        }

        final String name = new File(Uri.parse(item.uri).getPath()).getName();
        final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));
        final ContentValues values = new ContentValues();
        final ContentResolver resolver = getContentResolver();

        values.put(MediaStore.MediaColumns.TITLE, (item.title != null && item.title.length() > 0) ? item.title : name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, (mimeType != null) ? mimeType : "audio/mpeg");
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

        // From Android 10 the entry is inserted first with its display name and relative folder; a
        // null insert writes nothing and is returned as failure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The media store owns the file: it is made by the insert and written through it.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);

            final Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

            if (uri != null) {
                copy(in, resolver.openOutputStream(uri));
            }
            return uri;
        }

        // Before Android 10 the file is written straight into the public folder and then
        // registered by its absolute path in DATA. A file of the same name is overwritten, and a
        // folder that can't be made shows up as the FileOutputStream's exception.
        final File dir = Environment.getExternalStoragePublicDirectory(directory);
        dir.mkdirs();

        final File file = new File(dir, name);
        copy(in, new FileOutputStream(file));

        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        return resolver.insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
    }

    /**
     * Copies in to out in 8 KiB chunks until read returns -1 at end of stream, and closes out even
     * on failure; in is left for the caller to close.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            final byte[] buffer = new byte[8192];
            int count;

            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
        }
    }

    /**
     * Chooses the source in this order: bundled asset, local file path, AudioService's cached
     * copy, then the remote URL itself. A folder "episodes" with uri "a.mp3" opens asset
     * "episodes/a.mp3"; a null or empty folder opens the uri unchanged.
     */
    private InputStream openEpisode(AudioItem item, String folder) throws IOException {
        if (item.isAsset()) {
            return getAssets().open((folder != null && folder.length() > 0) ? folder + "/" + item.uri : item.uri);
        }
        if (item.isLocal()) {
            return new FileInputStream(item.uri);
        }

        final String cachedFile = AudioService.getCachedFile(item.uri);

        return (cachedFile != null) ? new FileInputStream(cachedFile) : new URL(item.uri).openStream();
    }
}
