// Stand-in for android.support.v4.content.ContextCompat of the Android support library, which no
// reachable registry serves.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    /** Delegates to the context; returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int checkSelfPermission(Context context, String permission) {
        // Needs API 23 here; the library's version also works below it.
        return context.checkSelfPermission(permission);
    }
}
