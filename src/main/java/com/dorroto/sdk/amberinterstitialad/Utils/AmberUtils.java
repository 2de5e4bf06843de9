/*
 * Debug logging under a single tag, and a check for whether a package is installed.
 */
package com.dorroto.sdk.amberinterstitialad.Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class AmberUtils {
    public static final String TAG = "AmberAd";

    public static void l(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * True when the package is installed on the device.
     */
    public static boolean checkIsAppInstalled(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException for an unknown package, and that exception
        // becomes false. Any other exception still propagates.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
