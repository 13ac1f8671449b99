package com.dratatec.berilsoftlite;

import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

/**
 * Android launcher that starts the game and runs a license check, whose result can lower the
 * number of playable levels.
 */
public class MainActivity extends AndroidApplication {

	private AndroidApplicationConfiguration cfg;
	
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    private LicenseCheckerCallback mLicenseCheckerCallback;
    private LicenseChecker mChecker;
    // A handler on the UI thread.
    private Handler mHandler;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cfg = new AndroidApplicationConfiguration();
        mHandler = new Handler();

        // Try to use more data here. ANDROID_ID is a single point of attack.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        mLicenseCheckerCallback = new MyLicenseCheckerCallback();

        // Construct the LicenseChecker with a Policy.
        mChecker = new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(SALT, getPackageName(), deviceId)), BASE64_PUBLIC_KEY);

        // The check runs asynchronously. The game starts right after it, and a callback may change
        // the level cap at any later time.
        doCheck();

        DrataTecLite.setPlatformResolver( new AndroidResolver() );
        // All ten levels stay open until a license result arrives.
        DrataTecLite.setMaxLevel(10);
        initialize(new DrataTecLite(), cfg);
    }
	
    /**
     * Start a license check
     */
    private void doCheck() {
        // Start the check. As the check completes, the checker will call
        // the {@code allow} or {@code dontAllow} callbacks on an arbitrary
        // binder thread.
        mChecker.checkAccess(mLicenseCheckerCallback);
    }

    // Sets the highest playable level from the license check result.
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

        @Override
        public void allow(int policyReason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }

            // A licensed result keeps all ten levels.
            DrataTecLite.setMaxLevel(10);
        }

        @Override
        public void dontAllow(int policyReason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }

            // A denial limits play to level 1.
            DrataTecLite.setMaxLevel(1);
        }

        @Override
        public void applicationError(int errorCode) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }

            // Errors are treated like a denial, so a failed check also leaves only level 1.
            DrataTecLite.setMaxLevel(1);
        }
    }

}
