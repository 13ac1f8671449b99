/*
 * Stand-in for the Android licence library, which no registry serves: only the members that
 * MainActivity calls. See LicenseChecker.
 */
package com.google.android.vending.licensing;

/** What the licence check answers. */
public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
