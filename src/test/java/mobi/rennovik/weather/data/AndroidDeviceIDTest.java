/*
 * Checks AndroidDeviceID.getAndroidDeviceID. The first call returns "First", and an ID then
 * appears in MulPreference, which waitFor polls for; later calls return that stored ID. For an
 * ordinary ANDROID_ID the stored value is "B" followed by the upper-case hex SHA-1 of that ID. For
 * the ID the test name calls bad, it is "C" followed by 40 hex digits.
 */
package mobi.rennovik.weather.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import java.security.MessageDigest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.rennovik.weather.MulPreference;
import mobi.rennovik.weather.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AndroidDeviceIDTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private String idFor(String androidId) throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        // Clearing the widget_mul_store preferences makes the next call take the first-call path
        // again, as the assertion below expects.
        app.getSharedPreferences("widget_mul_store", 0).edit().clear().commit();
        assertEquals("First", AndroidDeviceID.getAndroidDeviceID(app));
        TestSupport.waitFor(() -> MulPreference.getDeviceId(app) != null);
        return AndroidDeviceID.getAndroidDeviceID(app);
    }

    @Test
    public void firstCallSaysFirstThenTheStoredHashedIdAndTheBuildIdForTheBadAndroidId() throws Exception {
        StringBuilder sha1 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest("0123456789abcdef".getBytes("UTF-8"))) {
            // %02X gives two upper-case hex digits per byte, so the 20-byte digest becomes 40
            // characters.
            sha1.append(String.format("%02X", b));
        }
        assertEquals("B" + sha1, idFor("0123456789abcdef"));

        String compound = idFor("9774d56d682e549c");
        // Only the shape is checked for this ID: a C and then 40 upper-case hex digits.
        assertTrue(compound, compound.matches("C[0-9A-F]{40}"));
    }
}
