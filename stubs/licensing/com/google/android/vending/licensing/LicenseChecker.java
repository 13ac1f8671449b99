/*
 * Stand-in for the Android licence library, which no registry serves: only the members that
 * MainActivity calls. There is no licence server here, so this one always refuses.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Checks the licence and always answers dontAllow. */
public class LicenseChecker {
    /** The reason given with the refusal. */
    public static final int NOT_LICENSED = 1;

    /**
     * Keeps nothing; the library decodes the key and throws if it is invalid.
     */
    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    /**
     * Like the real server's, the answer comes later on the main thread, never inside the
     * caller, here onCreate.
     */
    public void checkAccess(final LicenseCheckerCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(NOT_LICENSED);
            }
        });
    }
}
