package com.mivorio.dev22397.app142262;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request codes for PendingIntents: a new code each call keeps intents that differ only in their
 * extras apart, so an earlier one is not reused.
 */
public final class RequestCodes {

    private static final AtomicInteger lastCode = new AtomicInteger();

    private RequestCodes() {
    }

    /** The next unused request code of this process. */
    public static int next() {
        return lastCode.incrementAndGet();
    }
}
