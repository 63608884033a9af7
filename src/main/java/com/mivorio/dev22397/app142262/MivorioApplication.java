package com.mivorio.dev22397.app142262;

import android.app.Application;

/** The app's Application: holds the user's ad consent. */
public class MivorioApplication extends Application {
    /** False until the user allows personalised ads; ad requests then ask for non-personalised ads. */
    public boolean personalizedAdsAllowed = false;
}
