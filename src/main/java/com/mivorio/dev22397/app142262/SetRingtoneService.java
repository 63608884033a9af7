package com.mivorio.dev22397.app142262;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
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
        final AudioItem item = (intent != null) ? intent.<AudioItem>getParcelableExtra(EXTRA_AUDIO_ITEM) : null;
        final String folder = (intent != null) ? intent.getStringExtra(EXTRA_AUDIO_FOLDER) : null;
        final int type = (intent != null) ? intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE) : 0;

        boolean done = false;

        if (item != null) {
            try {
                final File file = copyToSoundFolder(item, folder, type);
                final Uri uri = addToMediaStore(file, item, type);

                if (uri != null) {
                    RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                    done = true;
                }
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }

        final Intent result = new Intent(done ? BROADCAST_RINGTONE_SET : BROADCAST_ERROR);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }

    private File copyToSoundFolder(AudioItem item, String folder, int type) throws IOException {
        final String directory;

        if (type == RingtoneManager.TYPE_NOTIFICATION) {
            directory = Environment.DIRECTORY_NOTIFICATIONS;
        } else if (type == RingtoneManager.TYPE_ALARM) {
            directory = Environment.DIRECTORY_ALARMS;
        } else {
            directory = Environment.DIRECTORY_RINGTONES;
        }

        final File dir = Environment.getExternalStoragePublicDirectory(directory);
        dir.mkdirs();

        final File file = new File(dir, new File(Uri.parse(item.uri).getPath()).getName());
        final InputStream in = openEpisode(item, folder);

        try {
            final OutputStream out = new FileOutputStream(file);

            try {
                final byte[] buffer = new byte[8192];
                int count;

                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return file;
    }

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

    private Uri addToMediaStore(File file, AudioItem item, int type) {
        final String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        final ContentValues values = new ContentValues();

        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, (item.title != null && item.title.length() > 0) ? item.title : file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, (mimeType != null) ? mimeType : "audio/mpeg");
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

        return getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
    }
}
