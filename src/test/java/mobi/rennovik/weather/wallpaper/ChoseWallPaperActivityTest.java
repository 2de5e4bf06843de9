/*
 * Tests picking a wallpaper from settings. The picker offers the phone's current picture and the
 * app's own background; either choice stores a bitmap in MyApplication, sets the preference and
 * opens the system live wallpaper chooser with a guide toast, and the chooser's result closes the
 * picker. When the app's live wallpaper is already in use, the settings row skips the picker. The
 * custom shadow gives WallpaperManager a drawable so the phone's picture can be read.
 */
package mobi.rennovik.weather.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.shadows.ShadowToast;

import mobi.rennovik.weather.MulPreference;
import mobi.rennovik.weather.MyApplication;
import mobi.rennovik.weather.R;
import mobi.rennovik.weather.TestSupport;
import mobi.rennovik.weather.otherActivitys.SettingActivity;
import mobi.rennovik.weather.utils.ToolUtils;
import mobi.rennovik.weather.utils.WallpaperUtils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChoseWallPaperActivityTest.PhoneWallpaper.class)
public class ChoseWallPaperActivityTest {
    /** Robolectric keeps the bitmap set on WallpaperManager but gives no drawable back; this does. */
    @Implements(WallpaperManager.class)
    public static class PhoneWallpaper extends ShadowWallpaperManager {
        @Implementation
        protected Drawable getDrawable() {
            // FLAG_SYSTEM reads the bitmap the test set with setBitmap; with none set, no drawable
            // is returned.
            Bitmap bitmap = getBitmap(WallpaperManager.FLAG_SYSTEM);
            return bitmap == null ? null : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * Checks that the last started activity is the chooser preselecting this app's service, that
     * the toast count has reached the given total, and that the latest toast's custom view shows
     * the three guide strings joined. Returns the chooser intent so a result can be sent back to
     * it.
     */
    private Intent assertChooserAndGuide(Activity activity, int toasts) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(context, MyLiveWallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // shownToastCount counts every toast shown during the test, so the second call expects 2.
        assertEquals(toasts, ShadowToast.shownToastCount());
        TextView guide = ShadowToast.getLatestToast().getView().findViewById(R.id.set_guide_text);
        assertEquals(context.getString(R.string.set_guide_1) + context.getString(R.string.set_guide_2)
                + context.getString(R.string.set_guide_3), guide.getText().toString());
        return chooser;
    }

    @Test
    public void settingsRowOpensThePickerAndEitherPictureOpensTheChooser() throws Exception {
        // The phone's wallpaper is a 40 by 60 bitmap, so its size identifies it below.
        WallpaperManager.getInstance(context).setBitmap(Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888));
        MulPreference.setUseDefaultWallpaper(context, false);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_wallpaper_layout).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ChoseWallPaperActivity.class.getName(), next.getComponent().getClassName());
        // The static default_bitmap already holds the phone picture once the settings click has
        // run.
        Bitmap phone = ChoseWallPaperActivity.default_bitmap;
        assertEquals(40, phone.getWidth());
        assertEquals(60, phone.getHeight());

        ChoseWallPaperActivity chose = Robolectric.buildActivity(ChoseWallPaperActivity.class, next).setup().get();
        // Choosing the phone picture sets UseDefaultWallpaper to true and hands MyApplication the
        // very same bitmap object.
        chose.findViewById(R.id.img_current_wallpaper).performClick();
        assertFalse(WallpaperUtils.isNull(chose));
        assertTrue(MulPreference.getUseDefaultWallpaper(chose));
        assertSame(phone, MyApplication.getBitmap());
        assertChooserAndGuide(chose, 1);

        // Choosing the app's own background clears the stored copy (isNull becomes true) and sets
        // the flag to false; the bitmap's width matches the wallpaper_bg drawable.
        chose.findViewById(R.id.img_default_wallpaper).performClick();
        assertTrue(WallpaperUtils.isNull(chose));
        assertFalse(MulPreference.getUseDefaultWallpaper(chose));
        assertEquals(context.getDrawable(R.drawable.wallpaper_bg).getIntrinsicWidth(), MyApplication.getBitmap().getWidth());
        Intent chooser = assertChooserAndGuide(chose, 2);

        // RESULT_OK from the chooser finishes the picker.
        shadowOf(chose).receiveResult(chooser, Activity.RESULT_OK, null);
        assertTrue(chose.isFinishing());
    }

    @Test
    public void aLiveWallpaperInUseGoesStraightToTheChooser() throws Exception {
        // The permission is granted so that setWallpaperComponent can make the app's service the
        // active wallpaper.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(context).setWallpaperComponent(new ComponentName(context, MyLiveWallpaperService.class));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With the live wallpaper active, the row opens the chooser directly, and its guide toast
        // is the first one shown.
        settings.findViewById(R.id.setting_wallpaper_layout).performClick();
        assertChooserAndGuide(settings, 1);
    }
}
