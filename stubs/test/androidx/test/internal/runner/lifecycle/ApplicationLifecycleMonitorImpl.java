// Test-scope stand-in for androidx.test:monitor (not on Maven Central): only what Robolectric 4.18.1 calls.
package androidx.test.internal.runner.lifecycle;

import android.app.Application;
import androidx.test.runner.lifecycle.ApplicationLifecycleMonitor;
import androidx.test.runner.lifecycle.ApplicationStage;

public final class ApplicationLifecycleMonitorImpl implements ApplicationLifecycleMonitor {
    /**
     * Empty body: the stage is dropped and nothing is notified.
     */
    public void signalLifecycleChange(Application application, ApplicationStage stage) {
    }
}
