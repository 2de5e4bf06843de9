// Test-scope stand-in for androidx.test:monitor (not on Maven Central): only what Robolectric 4.18.1 calls.
package androidx.test.runner.lifecycle;

public final class ActivityLifecycleMonitorRegistry {
    private static ActivityLifecycleMonitor monitor;

    public static void registerInstance(ActivityLifecycleMonitor instance) {
        monitor = instance;
    }

    /**
     * Gives null before registration, unlike androidx.test, which throws.
     */
    public static ActivityLifecycleMonitor getInstance() {
        return monitor;
    }
}
