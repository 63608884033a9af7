package com.mivorio.dev22397.app142262;

import android.app.Service;
import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * The binder a local service hands to the screens that bind to it. Only a weak reference to the
 * service is kept, so a binder held by a screen doesn't keep a destroyed service alive.
 */
public class ServiceBinder<S extends Service> extends Binder {
    public final WeakReference<S> serviceReference;

    public ServiceBinder(S service) {
        serviceReference = new WeakReference<S>(service);
    }
}
