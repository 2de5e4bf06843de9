// Stand-in for android.support.v4.app.FragmentActivity of the Android support library, which no
// reachable registry serves. The platform's Activity and FragmentManager do the real work.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    /**
     * Returns the platform FragmentManager; the library returns its own support FragmentManager.
     */
    public android.app.FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
