/*
 * Checks the analytics wrapper. A normal event reaches the tracker, whose log shows the category
 * and action, with a value field only when a value is given. In debug mode the event goes only to
 * GA's own log line. A screen's resume and pause are reported to MobclickAgent in that order. All
 * checks read Robolectric's captured log by tag.
 */
package mobi.rennovik.weather.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import mobi.rennovik.weather.TestSupport;
import mobi.rennovik.weather.otherActivitys.CityManageActivity;

@RunWith(RobolectricTestRunner.class)
public class GATest {

    @Before
    public void setUp() {
        TestSupport.reset();
        // ShadowLog is static, so output from earlier tests is cleared before each test.
        ShadowLog.clear();
    }

    /**
     * Joins every message logged under one tag, one per line.
     */
    private static String logOf(String tag) {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    @Test
    public void eventsReachTheTrackerOrOnlyTheDebugLogAndScreensReportResumeAndPause() {
        GA ga = new GA(RuntimeEnvironment.getApplication());
        ga.sendEvent("Category_BtnClick", "main_activity_set", "label", 3L);
        String sent = logOf("GoogleAnalytics");
        assertTrue(sent, sent.contains("send") && sent.contains("category=Category_BtnClick")
                && sent.contains("action=main_activity_set"));
        ShadowLog.clear();
        ga.sendEvent("Category_BtnClick", "main_activity_set", "label", null);
        sent = logOf("GoogleAnalytics");
        assertTrue(sent, sent.contains("label=label") && !sent.contains("value="));

        ShadowLog.clear();
        // IS_DEBUG is a shared static. The finally block restores it even if sendEvent throws, so
        // later code does not run in debug mode.
        ToolUtils.IS_DEBUG = true;
        try {
            ga.sendEvent("Category_BtnClick", "set_activity_set", "label", null);
        } finally {
            ToolUtils.IS_DEBUG = false;
        }
        assertEquals("", logOf("GoogleAnalytics"));
        assertEquals("category=Category_BtnClick action=set_activity_set label=label value=null\n", logOf(GA.TAG));

        Robolectric.buildActivity(CityManageActivity.class).setup().pause();
        String umeng = logOf("MobclickAgent");
        assertTrue(umeng, umeng.contains("onResume CityManageActivity\nonPause CityManageActivity"));
    }
}
