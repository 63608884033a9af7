package com.mivorio.dev22397.app142262;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a podcast playlist: a bundled asset, a remote episode file, a local file or a live
 * stream, with the text the screens show for it. Parcelable, so intents and saved state carry it.
 */
public class AudioItem implements Parcelable {

    /** Where a track's uri points. */
    public enum TrackType {
        /** A file under the app's assets, relative to the playlist folder. */
        ASSET,
        /** An episode file on a server: it can be streamed or downloaded. */
        REMOTE,
        /** A file on the device. */
        LOCAL,
        /** A live stream: it can only be streamed. */
        LIVE_STREAM;

        public boolean isLiveStream() {
            return this == LIVE_STREAM;
        }
    }

    private static final AudioItem EMPTY = new AudioItem(TrackType.LOCAL, "", "", "");

    public String uri;
    public String title;
    public String description;
    public String artist;
    public String album;
    /** The publication date as the feed gives it, e.g. "Tue, 01 Dec 2020 10:00:00 +0000". */
    public String date;
    /** Length in seconds, 0 when unknown. */
    public int duration;
    public TrackType trackType;

    public AudioItem(TrackType trackType, String uri, String title, String description) {
        this.trackType = trackType;
        this.uri = uri;
        this.title = title;
        this.description = description;
    }

    /** The item that stands for "no track". */
    public static AudioItem empty() {
        return EMPTY;
    }

    public boolean isAsset() {
        return trackType == TrackType.ASSET;
    }

    /** A file or a live stream on a server. */
    public boolean isRemote() {
        return trackType == TrackType.REMOTE || trackType == TrackType.LIVE_STREAM;
    }

    public boolean isLocal() {
        return trackType == TrackType.LOCAL;
    }

    /** A remote file that can be stored in the cache; live streams can't. */
    public boolean isDownloadable() {
        return trackType == TrackType.REMOTE;
    }

    public boolean isLiveStream() {
        return trackType == TrackType.LIVE_STREAM;
    }

    /** The same track: same kind and same uri. */
    public boolean isSameAs(AudioItem other) {
        return other != null && trackType == other.trackType && TextUtils.equals(uri, other.uri);
    }

    /** Like isSameAs, and two nulls are the same too. */
    public static boolean areSame(AudioItem a, AudioItem b) {
        return (a == null) ? (b == null) : a.isSameAs(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(trackType.name());
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(date);
        dest.writeInt(duration);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            AudioItem item = new AudioItem(TrackType.valueOf(in.readString()), in.readString(), in.readString(), in.readString());
            item.artist = in.readString();
            item.album = in.readString();
            item.date = in.readString();
            item.duration = in.readInt();
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
