// Stand-in for android.support.v7.app.AlertDialog of the Android support library, which no
// reachable registry serves. Its Builder is the platform's android.app.AlertDialog.Builder.
package android.support.v7.app;

import android.content.Context;

public class AlertDialog {

    private AlertDialog() {
    }

    /**
     * Builds platform dialogs; the library's Builder builds its own AlertDialog class.
     */
    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
