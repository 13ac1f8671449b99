/*
 * Stand-in for the Android licence library, which no registry serves: only the members that
 * MainActivity calls. See LicenseChecker.
 */
package com.google.android.vending.licensing;

import android.content.Context;

/** The policy that the checker is built with; the stand-in checker always refuses. */
public class ServerManagedPolicy {
    /**
     * Unlike the library, loads no stored licence state.
     */
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
