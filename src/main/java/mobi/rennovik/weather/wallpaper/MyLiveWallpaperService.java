/*
 * Runs the weather live wallpaper. Each engine owns one WallpaperView and passes it the surface
 * lifecycle, each return to visibility and each finger lift, so all drawing and tap handling
 * happen in that view.
 */
package mobi.rennovik.weather.wallpaper;

import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * The live wallpaper: each engine draws a {@link WallpaperView} on its surface and hands it the
 * taps.
 */
public class MyLiveWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new WeatherEngine();
    }

    class WeatherEngine extends Engine {
        private WallpaperView wallpaperView;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // The view is built before any surface callback, since those callbacks use it without
            // a null check.
            wallpaperView = new WallpaperView(MyLiveWallpaperService.this);
            // Without this, the system does not deliver onTouchEvent to the engine.
            setTouchEventsEnabled(true);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            wallpaperView.surfaceCreated(holder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            wallpaperView.surfaceChanged(holder, format, width, height);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // initView runs again each time the wallpaper comes back into view. Going hidden calls
            // nothing on the view.
            if (visible) {
                wallpaperView.initView(getSurfaceHolder());
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // Only ACTION_UP counts as a tap. Its float coordinates are cut down to int.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                wallpaperView.clickAction((int) event.getX(), (int) event.getY(), getSurfaceHolder());
            }
            super.onTouchEvent(event);
        }
    }
}
