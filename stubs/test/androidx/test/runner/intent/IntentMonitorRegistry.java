// Test-scope stand-in for androidx.test:monitor (not on Maven Central): only what Robolectric 4.18.1 calls.
package androidx.test.runner.intent;

public final class IntentMonitorRegistry {
    /**
     * Empty body: the monitor is not stored.
     */
    public static void registerInstance(IntentMonitor monitor) {
    }
}
