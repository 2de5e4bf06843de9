// Stand-in for android.support.v4.app.Fragment of the Android support library, which no reachable
// registry serves. The platform's android.app.Fragment does the real work.
package android.support.v4.app;

/**
 * Unlike the library's Fragment, this one extends the platform Fragment.
 */
public class Fragment extends android.app.Fragment {
}
