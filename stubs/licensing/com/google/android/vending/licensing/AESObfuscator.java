/*
 * Stand-in for the Android licence library, which no registry serves: only the members that
 * MainActivity calls. See LicenseChecker.
 */
package com.google.android.vending.licensing;

/** The obfuscator that the policy is built with; the stand-in policy keeps nothing. */
public class AESObfuscator {
    /**
     * Unlike the library, derives no key from these.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
