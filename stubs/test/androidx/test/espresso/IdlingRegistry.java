// Test-scope stand-in for androidx.test:monitor (not on Maven Central): only what Robolectric 4.18.1 calls.
package androidx.test.espresso;

import android.os.Looper;
import java.util.Collection;
import java.util.Collections;

/**
 * Registering resources is not possible in this stub, and getResources always gives an empty list.
 */
public final class IdlingRegistry {
    private static final IdlingRegistry INSTANCE = new IdlingRegistry();

    public static IdlingRegistry getInstance() {
        return INSTANCE;
    }

    public Collection<IdlingResource> getResources() {
        return Collections.emptyList();
    }

    public Collection<Looper> getLoopers() {
        return Collections.emptyList();
    }
}
