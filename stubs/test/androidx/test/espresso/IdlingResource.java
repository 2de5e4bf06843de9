// Test-scope stand-in for androidx.test:monitor (not on Maven Central): only what Robolectric 4.18.1 calls.
package androidx.test.espresso;

public interface IdlingResource {
    String getName();

    boolean isIdleNow();

    void registerIdleTransitionCallback(ResourceCallback callback);

    interface ResourceCallback {
        void onTransitionToIdle();
    }
}
