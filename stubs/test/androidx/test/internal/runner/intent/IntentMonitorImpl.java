// Test-scope stand-in for androidx.test:monitor (not on Maven Central): only what Robolectric 4.18.1 calls.
package androidx.test.internal.runner.intent;

import android.content.Intent;
import androidx.test.runner.intent.IntentMonitor;

public final class IntentMonitorImpl implements IntentMonitor {
    /**
     * Empty body: no callback hears the intent, unlike androidx.test, which passes it on.
     */
    public void signalIntent(Intent intent) {
    }
}
