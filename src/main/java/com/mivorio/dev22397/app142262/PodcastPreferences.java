package com.mivorio.dev22397.app142262;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/** The podcast settings screen (opened from the podcast menus): how remote episodes are played. */
public class PodcastPreferences extends PreferenceActivity {

    static final String KEY_PLAYER_TYPE = "podcast_player_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.podcast_preferences);
    }

    /** The player type chosen on this screen; STREAM until the user picks another. */
    public static PlayerType getPlayerType(Context context) {
        final String value = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_PLAYER_TYPE, PlayerType.STREAM.name());
        return PlayerType.valueOf(value);
    }
}
