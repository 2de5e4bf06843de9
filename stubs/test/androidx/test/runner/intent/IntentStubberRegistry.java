// Test-scope stand-in for androidx.test:monitor (not on Maven Central): only what Robolectric 4.18.1 calls.
package androidx.test.runner.intent;

public final class IntentStubberRegistry {
    /**
     * Always false, even after a stubber would be loaded.
     */
    public static boolean isLoaded() {
        return false;
    }

    public static IntentStubber getInstance() {
        return null;
    }
}
