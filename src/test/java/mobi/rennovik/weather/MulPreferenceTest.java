/*
 * Checks two MulPreference rules. The stored 24-hour flag only takes effect after setSetTimeStat
 * has marked the time as set; before that the system TIME_12_24 setting decides. Celsius is the
 * default only under the zh locale, until a value is stored.
 */
package mobi.rennovik.weather;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MulPreferenceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storedClockFlagAppliesOnlyAfterTheTimeWasSet() {
        // The system setting says 12-hour, so until the flag applies the getter reports false
        // despite the stored true.
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
        MulPreference.set24FormatStat(context, true);
        assertFalse(MulPreference.get24FormatStat(context));
        MulPreference.setSetTimeStat(context, true);
        assertTrue(MulPreference.get24FormatStat(context));
    }

    @Test
    public void celsiusIsTheDefaultOnlyForChinese() {
        assertFalse(MulPreference.getCelsiusStat(context));
        // setQualifiers changes the locale for later reads within the same test.
        RuntimeEnvironment.setQualifiers("zh");
        assertTrue(MulPreference.getCelsiusStat(context));
        MulPreference.setCelsiusStat(context, false);
        assertFalse(MulPreference.getCelsiusStat(context));
    }
}
