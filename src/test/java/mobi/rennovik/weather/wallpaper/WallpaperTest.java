/*
 * Drives the live wallpaper engine without a real surface: a proxy SurfaceHolder counts posted
 * frames, reflection reaches the drawn widget, and taps are sent as touch events at a view's
 * centre. The tests cover page switching, moving the widget 20 pixels per press with the offset
 * stored in MulPreference, opening the app, and showing the current city's weather on the widget.
 * The main looper is idled after engine calls so posted layout and drawing run before the
 * assertions.
 */
package mobi.rennovik.weather.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.rennovik.weather.FragmentManagerActivity;
import mobi.rennovik.weather.MulPreference;
import mobi.rennovik.weather.R;
import mobi.rennovik.weather.TestSupport;
import mobi.rennovik.weather.data.CityData;
import mobi.rennovik.weather.data.CityDataManager;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final DisplayMetrics screen = context.getResources().getDisplayMetrics();
    private final AtomicInteger posted = new AtomicInteger();
    // The surface: lockCanvas gives a canvas on a screen-sized bitmap; posted frames are counted.
    private final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{SurfaceHolder.class}, (p, m, args) -> {
                // Apart from lockCanvas, every method returns null; each lockCanvas call gets a
                // new bitmap, and unlockCanvasAndPost only counts.
                if (m.getName().equals("unlockCanvasAndPost")) {
                    posted.incrementAndGet();
                }
                return m.getName().equals("lockCanvas") ? new Canvas(Bitmap.createBitmap(
                        screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888)) : null;
            });
    /**
     * These three are set by startEngine, which each test calls first.
     */
    private WallpaperService.Engine engine;
    private WallpaperView view;
    private View widget;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * getDeclaredField looks only at the object's own runtime class, not its superclasses, so the
     * field must be declared there.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    // The engine draws once on our surface, then (visible) on its own holder, which has no surface here.
    private void startEngine() throws Exception {
        // The app's own background: Robolectric's legacy BitmapFactory throws on the absent cached copy.
        MulPreference.setUseDefaultWallpaper(context, false);
        engine = Robolectric.setupService(MyLiveWallpaperService.class).onCreateEngine();
        // Follows the order the system uses: create, surface created, then visible.
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onVisibilityChanged(true);
        // Runs the engine's posted work before its private views are read.
        shadowOf(Looper.getMainLooper()).idle();
        view = (WallpaperView) field(engine, "wallpaperView");
        widget = (View) field(view, "rootView");
    }

    // Taps the middle of a view of the drawn widget; the hit boxes are measured in posted tasks.
    private void tap(int id) {
        View target = widget.findViewById(id);
        // Starts from the target's centre in its own coordinates, then adds the offset of the
        // target and of each ancestor up to the topmost view, giving a point in the engine's touch
        // coordinates.
        float x = target.getWidth() / 2f, y = target.getHeight() / 2f;
        for (View v = target; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            x += v.getX();
            y += v.getY();
        }
        // Only ACTION_UP is sent, and the engine acts on that event alone as a tap.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapsSwitchPagesMoveTheWidgetAndOpenTheApp() throws Exception {
        startEngine();
        // Exactly one frame is posted on the test's holder at start.
        assertEquals(1, posted.get());
        assertFalse(view.isShowSelectPage());

        tap(R.id.widget_view);
        assertTrue(view.isShowSelectPage());
        tap(R.id.move_widget);
        assertTrue(view.isShowControlPage());
        float top = widget.findViewById(R.id.widget_view).getY();
        tap(R.id.down_btn);
        float down = MulPreference.getTOPHEIGHT(context);
        // Each press moves the widget 20 pixels, stores the new top and moves the view with it;
        // for example, a top of 100 becomes 120, and up brings it back to 100.
        assertEquals(top + 20, down, 0.5);
        assertEquals(down, widget.findViewById(R.id.widget_view).getY(), 0.5);
        tap(R.id.up_btn);
        assertEquals(down - 20, MulPreference.getTOPHEIGHT(context), 0.5);
        tap(R.id.move_ok_text);
        assertFalse(view.isShowControlPage());

        tap(R.id.widget_view);
        tap(R.id.to_weather_activity_btn);
        // The app is opened through the application context, so the intent is read from the
        // application's shadow; the select page closes afterwards.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FragmentManagerActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(view.isShowSelectPage());
    }

    @Test
    public void theWidgetShowsTheCurrentCityWeather() throws Exception {
        CityData paris = TestSupport.city("Paris", 48.86, 2.35);
        paris.setShownAddressName("Paris, France");
        paris.setWeatherDataJson(TestSupport.downloadJson(paris));
        paris.setWeatherDataSourceId(CityData.AMBER_WEATHER_DATA);
        paris.setLastUpdateTimeMills(System.currentTimeMillis());
        // Paris with downloaded data, its source id and a current update time becomes the located
        // city that the widget reads.
        new CityDataManager(context).changeLocatedCity(paris);

        startEngine();
        // The clock reads as two digits, a colon and two digits; temperatures are whole numbers
        // with a degree sign and may be negative.
        assertTrue(((TextView) widget.findViewById(R.id.time)).getText().toString().matches("\\d\\d:\\d\\d"));
        assertEquals("Paris, France", ((TextView) widget.findViewById(R.id.address)).getText().toString());
        assertTrue(((TextView) widget.findViewById(R.id.temp)).getText().toString().matches("-?\\d+°"));
        assertTrue(((TextView) widget.findViewById(R.id.day1_temp_high)).getText().toString().matches("-?\\d+°"));
    }
}
