package com.mivorio.dev22397.app142262;

import android.net.Uri;

/** Addresses of the feed store (FeedProvider): the channels and their items. */
public final class FeedContract {
    static final String AUTHORITY = "com.mivorio.dev22397.app142262.feeds";

    private FeedContract() {
    }

    /** Feed channels: _id, title, link (unique), last_update. */
    public static final class ChannelsTable {
        static final String NAME = "channels";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + NAME);
    }

    /**
     * Feed items: _id, channel_id, title, summary, description, content, link, media_link,
     * pubdate, _data, thumb, last_update.
     */
    public static final class ItemsTable {
        static final String NAME = "items";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + NAME);
    }
}
