/*
 * Keeps one instance, created when the nested holder class first initializes.
 */
package com.mivorio.dev22397.app142262;

public final class Singleton {
    private Singleton() {
    }

    static final class InstanceHolder {
        public static final Singleton INSTANCE = new Singleton();
    }
}
