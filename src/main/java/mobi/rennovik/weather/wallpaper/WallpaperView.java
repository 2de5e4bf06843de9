/*
 * Renders a weather widget over a wallpaper bitmap onto a SurfaceView and turns raw tap
 * coordinates into page switches, margin changes and an activity launch. Each draw inflates one
 * layout once, sizes it to the screen, lays it out offscreen and copies it onto the surface canvas
 * as a bitmap. Handler-posted runnables then read child positions from that layout into hit
 * rectangles, and clickAction tests taps against them. Three boolean flags pick which layer is
 * visible. The vertical offset of the widget is kept in mMargin and saved through MulPreference.
 */
package mobi.rennovik.weather.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.rennovik.weather.FragmentManagerActivity;
import mobi.rennovik.weather.MulPreference;
import mobi.rennovik.weather.MyApplication;
import mobi.rennovik.weather.R;
import mobi.rennovik.weather.utils.WallpaperUtils;

public class WallpaperView extends SurfaceView implements SurfaceHolder.Callback {
    private String TAG = "WallpaperView";
    private Bitmap bitmap_wallpaper;
    private int phoneWidth;
    private int phoneHeight;
    private boolean showNormalPage = true;
    private boolean showControlPage = false;
    private boolean showSelectPage = false;
    /**
     * Static, so every instance shares this value, and each constructor resets it to the status
     * bar height.
     */
    private static int mMargin = 0;
    /**
     * Stays true until a nonzero height is read from preferences or the control page is tapped.
     * While true, the margin is neither applied to the layout nor saved.
     */
    private boolean IsFirstLoading = true;
    private View rootView;
    private ImageView set_margin;
    /**
     * Hit rectangles in surface pixels, filled by the runnables posted in drawSurfaceView. They
     * stay 0 until the first posted batch has run.
     */
    private float Select_Left_XStart;
    private float Select_Left_XEnd;
    private float Select_Left_YStart;
    private float Select_Left_YEnd;
    private float Select_Right_XStart;
    private float Select_Right_XEnd;
    private float Select_Right_YStart;
    private float Select_Right_YEnd;
    private float Select_Close_XStart;
    private float Select_Close_XEnd;
    private float Select_Close_YStart;
    private float Select_Close_YEnd;
    private float UpXStart;
    private float UpXEnd;
    private float UpYStart;
    private float UpYEnd;
    private float DownXStart;
    private float DownXEnd;
    private float DownYStart;
    private float DownYEnd;
    private float CenterOkXStart;
    private float CenterOkXEnd;
    private float CenterOkYStart;
    private float CenterOkYEnd;
    private float widgetXStart;
    private float widgetXEnd;
    private float widgetYStart;
    private float widgetYEnd;
    private Context context;

    /**
     * The wallpaper comes from WallpaperUtils, with MyApplication's bitmap as the fallback when
     * that returns null.
     */
    public WallpaperView(Context context) {
        super(context);
        this.context = context;
        bitmap_wallpaper = WallpaperUtils.judgeUseWallpaper(context);
        if (bitmap_wallpaper == null) {
            Log.d(TAG, "WallpaperView: bitmap is null");
            bitmap_wallpaper = MyApplication.getBitmap();
        }
        Log.d(TAG, "WallpaperView: bitmap   " + MulPreference.getUseDefaultWallpaper(context));
        mMargin = getStatusBarHeight(context);
    }

    public boolean isShowControlPage() {
        return showControlPage;
    }

    public boolean isShowSelectPage() {
        return showSelectPage;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Removing the callback here means this holder no longer reports surfaceChanged or
        // surfaceDestroyed to this object unless it is added again.
        holder.removeCallback(this);
        drawSurfaceView(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        drawSurfaceView(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Builds one full frame. The wallpaper and widget layout are sized to the screen, and the
     * margin is settled. Hit-box runnables are queued, the visible layer is chosen, and the layout
     * is rendered to a bitmap and posted to the surface.
     */
    private void drawSurfaceView(SurfaceHolder surfaceHolder) {
        if (phoneWidth == 0) {
            DisplayMetrics dm = this.getResources().getDisplayMetrics();
            phoneWidth = dm.widthPixels;                //横向分辨率
        }
        if (phoneHeight == 0) {
            DisplayMetrics dm = this.getResources().getDisplayMetrics();
            phoneHeight = dm.heightPixels;              //竖向分辨率
        }
        // The canvas must be posted back in the finally block below. Until then the surface stays
        // locked.
        Canvas canvas = surfaceHolder.lockCanvas();
        // The layout is inflated only once, so margin and visibility changes made on earlier draws
        // carry over to later ones.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.view_widget, null);
        }

        set_margin = (ImageView) rootView.findViewById(R.id.set_margin);
        final ImageView bgImg = (ImageView) rootView.findViewById(R.id.bg_img);
        bgImg.setImageBitmap(bitmap_wallpaper);
        final RelativeLayout widgetView = (RelativeLayout) rootView.findViewById(R.id.widget_view);
        LinearLayout normal_layout = (LinearLayout) rootView.findViewById(R.id.normal_layout);
        LinearLayout select_layout = (LinearLayout) rootView.findViewById(R.id.select_layout);
        LinearLayout control_layout = (LinearLayout) rootView.findViewById(R.id.control_layout);
        LinearLayout widgetRootView = (LinearLayout) rootView.findViewById(R.id.widget_root_view);
        ImageView move_widget = (ImageView) rootView.findViewById(R.id.move_widget);
        ImageView to_weather_activity_btn = (ImageView) rootView.findViewById(R.id.to_weather_activity_btn);
        ImageView close_btn = (ImageView) rootView.findViewById(R.id.select_close_img);
        ImageView UpView = (ImageView) rootView.findViewById(R.id.up_btn);
        ImageView DownView = (ImageView) rootView.findViewById(R.id.down_btn);
        TextView CenterView = (TextView) rootView.findViewById(R.id.move_ok_text);
        RelativeLayout.LayoutParams bgImgParams = (RelativeLayout.LayoutParams) bgImg.getLayoutParams();
        bgImgParams.height = phoneHeight;
        bgImgParams.width = phoneWidth;
        bgImg.setLayoutParams(bgImgParams);
        RelativeLayout.LayoutParams widgetRootViewParams = (RelativeLayout.LayoutParams) widgetRootView.getLayoutParams();
        widgetRootViewParams.height = phoneHeight;
        widgetRootViewParams.width = phoneWidth;
        widgetRootView.setLayoutParams(widgetRootViewParams);
        RelativeLayout.LayoutParams marginParams = (RelativeLayout.LayoutParams) set_margin.getLayoutParams();
        // With no stored height, the margin is measured after layout as the bottom edge of
        // set_margin. The posted runnable only updates mMargin, and IsFirstLoading stays true, so
        // that value is not applied or saved yet.
        if (IsFirstLoading) {
            mMargin = (int) MulPreference.getTOPHEIGHT(context);
            if (mMargin == 0) {
                Runnable run_set = new Runnable() {
                    @Override
                    public void run() {
                        mMargin = (int) (set_margin.getY() + set_margin.getHeight());
                    }
                };
                Handler handler_set = new Handler();
                handler_set.post(run_set);
            } else {
                IsFirstLoading = false;
            }
        }
        // The status bar height is a floor. A stored or adjusted margin below it is raised to it,
        // for example 50 becomes 60 when the status bar is 60 px.
        if (mMargin < getStatusBarHeight(context)) {
            mMargin = getStatusBarHeight(context);
        }
        // The margin becomes the height of the set_margin spacer, which pushes the widget down.
        // The same value is written back as TOPHEIGHT.
        if (!IsFirstLoading) {
            marginParams.height = mMargin;
            marginParams.width = phoneWidth;
            set_margin.setLayoutParams(marginParams);
            MulPreference.setTOPHEIGHT(context, mMargin);
        }

        // Posted runnables run on this thread's looper after the synchronous layout in
        // getBitmapFromView below, so getX and getY reflect that layout. This one is posted first,
        // so the widget offsets are ready before the child runnables add them.
        Runnable runnable_widget = new Runnable() {
            @Override
            public void run() {
                widgetYStart = widgetView.getY();
                widgetYEnd = widgetYStart + widgetView.getHeight();
                widgetXStart = widgetView.getX();
                widgetXEnd = widgetXStart + widgetView.getWidth();
            }
        };
        getRootView().removeCallbacks(runnable_widget);
        Handler handler_widget = new Handler();
        handler_widget.post(runnable_widget);

        // Child positions are relative to the widget, so the widget's own offset is added to give
        // surface coordinates.
        Runnable runnable_move = new Runnable() {
            @Override
            public void run() {
                Select_Left_XStart = move_widget.getX() + widgetXStart;
                Select_Left_YStart = move_widget.getY() + widgetYStart;
                Select_Left_XEnd = Select_Left_XStart + move_widget.getWidth();
                Select_Left_YEnd = Select_Left_YStart + move_widget.getHeight();
            }
        };
        getRootView().removeCallbacks(runnable_move);
        Handler handler_move = new Handler();
        handler_move.post(runnable_move);

        Runnable runnable_to_weather = new Runnable() {
            @Override
            public void run() {
                Select_Right_XStart = to_weather_activity_btn.getX() + widgetXStart;
                Select_Right_YStart = to_weather_activity_btn.getY() + widgetYStart;
                Select_Right_XEnd = Select_Right_XStart + to_weather_activity_btn.getWidth();
                Select_Right_YEnd = Select_Right_YStart + to_weather_activity_btn.getHeight();
            }
        };
        getRootView().removeCallbacks(runnable_to_weather);
        Handler handler_to_weather = new Handler();
        handler_to_weather.post(runnable_to_weather);

        // The close box is sized from the button but aligned to the widget's top-right corner
        // rather than to the button's own position.
        Runnable runnable_to_close = new Runnable() {
            @Override
            public void run() {
                Select_Close_XStart = widgetXEnd - close_btn.getWidth();
                Select_Close_YStart = widgetYStart;
                Select_Close_XEnd = widgetXEnd;
                Select_Close_YEnd = close_btn.getHeight() + widgetYStart;
            }
        };
        getRootView().removeCallbacks(runnable_to_close);
        Handler handler_to_close = new Handler();
        handler_to_close.post(runnable_to_close);

        Runnable runnable_up = new Runnable() {
            @Override
            public void run() {
                UpXStart = UpView.getX() + widgetXStart;
                UpYStart = UpView.getY() + widgetYStart;
                UpYEnd = UpYStart + UpView.getHeight();
                UpXEnd = UpXStart + UpView.getWidth();
            }
        };
        getRootView().removeCallbacks(runnable_up);
        Handler handler_up = new Handler();
        handler_up.post(runnable_up);


        Runnable runnable_down = new Runnable() {
            @Override
            public void run() {
                DownXStart = DownView.getX() + widgetXStart;
                DownYStart = DownView.getY() + widgetYStart;
                DownYEnd = DownYStart + DownView.getHeight();
                DownXEnd = DownXStart + DownView.getWidth();
            }
        };
        getRootView().removeCallbacks(runnable_down);
        Handler handler_down = new Handler();
        handler_down.post(runnable_down);

        Runnable runnable_center = new Runnable() {
            @Override
            public void run() {
                CenterOkXStart = CenterView.getX() + widgetXStart;
                CenterOkYStart = CenterView.getY() + widgetYStart;
                CenterOkYEnd = CenterOkYStart + CenterView.getHeight();
                CenterOkXEnd = CenterOkXStart + CenterView.getWidth();
            }
        };
        getRootView().removeCallbacks(runnable_center);
        Handler handler_center = new Handler();
        handler_center.post(runnable_center);


        // Only three flag combinations are handled: normal, select, and normal with control. Any
        // other combination leaves the visibility from the previous draw.
        if (showNormalPage && !showSelectPage && !showControlPage) {
            normal_layout.setVisibility(View.VISIBLE);
            select_layout.setVisibility(View.INVISIBLE);
            control_layout.setVisibility(View.INVISIBLE);
        }
        if (!showNormalPage && showSelectPage && !showControlPage) {
            normal_layout.setVisibility(View.INVISIBLE);
            select_layout.setVisibility(View.VISIBLE);
            control_layout.setVisibility(View.INVISIBLE);
        }

        if (showNormalPage && !showSelectPage && showControlPage) {
            normal_layout.setVisibility(View.VISIBLE);
            select_layout.setVisibility(View.INVISIBLE);
            control_layout.setVisibility(View.VISIBLE);
        }

        widgetView.setVisibility(View.VISIBLE);
        try {
            if (rootView != null) {
                // The widget data is filled in before the snapshot, so the bitmap shows current
                // values.
                WidgetViewUtils.setAllData(context, rootView);
                Bitmap b = getBitmapFromView(rootView, phoneWidth, phoneHeight);
                if (b != null && !b.isRecycled()) {
                    canvas.drawBitmap(b, 0, 0, null);
                    // The snapshot is freed right after drawing. getBitmapFromView destroys the
                    // drawing cache before building the next one.
                    b.recycle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs even when rendering throws, so a locked canvas is always released.
            if (canvas != null)
                surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Takes tap coordinates in surface pixels together with the holder to redraw. The result
     * depends on the current page and the hit rectangles from the last draw.
     */
    public void clickAction(int x, int y, SurfaceHolder holder) {
        // change normal or select
        if (widgetYEnd < 1) {
            // A widget bottom below 1 means the posted runnables have not run yet, so the view
            // falls back to the normal page and redraws to get them measured.
            showNormalPage = true;
            showSelectPage = false;
            showControlPage = false;
            drawSurfaceView(holder);
        } else {
            // Only taps inside the widget's vertical band change the page. Above and below are
            // handled further down.
            if (y >= widgetYStart && y <= widgetYEnd) {
                if (showNormalPage && !showSelectPage && !showControlPage) {
                    showNormalPage = false;
                    showSelectPage = true;
                    showControlPage = false;
                    drawSurfaceView(holder);
                } else if (!showNormalPage && showSelectPage && !showControlPage) {
                    // The close box is enlarged by 20 px on each side and 35 px above and below to
                    // make it easier to hit. The same padding is used for the control buttons.
                    if (x >= Select_Close_XStart - 20 && x <= Select_Close_XEnd + 20
                            && y >= Select_Close_YStart - 35 && y <= Select_Close_YEnd + 35) {
                        initView(holder);
                    } else if (x <= phoneWidth / 2) {
                        // go to control page
                        showNormalPage = true;
                        // Any tap in the left half, outside the close box, opens the control page
                        // on top of the normal page.
                        showSelectPage = false;
                        showControlPage = true;
                        drawSurfaceView(holder);
                    } else if (x > phoneWidth / 2 && x <= phoneWidth) {
                        // go to weather
                        showNormalPage = true;
                        showSelectPage = false;
                        showControlPage = false;

                        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
                        // non-Activity context. The flags are reset here without a redraw, so the
                        // surface changes only on the next draw.
                        Intent intent = new Intent(context, FragmentManagerActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                } else if (showNormalPage && !showSelectPage && showControlPage) {
                    // After this, each redraw applies mMargin to the layout and saves it.
                    IsFirstLoading = false;
                    // The step is taken from the spacer's current height rather than from mMargin.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) set_margin.getLayoutParams();
                    if (x >= CenterOkXStart - 20 && x <= CenterOkXEnd + 20
                            && y >= CenterOkYStart - 35 && y <= CenterOkYEnd + 35) {
                        initView(holder);
                    } else if (x >= UpXStart - 20 && x <= UpXEnd + 20
                            && y >= UpYStart - 35 && y <= UpYEnd + 35) {
                        // Up action
                        if (mMargin > getStatusBarHeight(context)) {
                            // Moves the widget up 20 px. With a 60 px status bar and a height of
                            // 70, this gives 50, which drawSurfaceView raises back to 60.
                            mMargin = params.height - 20;
                        }
                        drawSurfaceView(holder);
                    } else if (x >= DownXStart - 20 && x <= DownXEnd + 20
                            && y >= DownYStart - 35 && y <= DownYEnd + 35) {
                        // Down action
                        if (params.height <= phoneHeight - 20) {
                            // Moves the widget down 20 px only while it still fits. With
                            // phoneHeight 1920, a height of 1900 becomes 1920, but 1901 is left
                            // unchanged.
                            mMargin = params.height + 20;
                        }
                        drawSurfaceView(holder);
                    }

                }

            }

            // Taps more than 20 px above or below the widget close the select or control page.
            // Taps within that 20 px strip outside the band do nothing.
            if ((y > widgetYEnd + 20 || y < widgetYStart - 20) && (showSelectPage || showControlPage)) {
                initView(holder);
            }
        }

    }

    /**
     * Returns to the normal page only. The margin and the hit rectangles are kept.
     */
    public void initView(SurfaceHolder holder) {
        showNormalPage = true;
        showSelectPage = false;
        showControlPage = false;
        drawSurfaceView(holder);
    }

    /**
     * Lays out the view offscreen at dw by dh and returns its drawing cache. Exceptions are only
     * printed, and the cache is still requested afterwards.
     */
    public static Bitmap getBitmapFromView(final View view, int dw,
                                           int dh) {
        try {

            // Dropping the old cache makes getDrawingCache rebuild it from the new layout.
            view.destroyDrawingCache();

            // UNSPECIFIED treats dw and dh as hints only, so children measure at their preferred
            // sizes. The following layout call then fixes the bounds to the full size.
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(dw,
                            View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(dh,
                            View.MeasureSpec.UNSPECIFIED));

            view.layout(0, 0, dw, dh);

            view.setDrawingCacheEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Passing true asks for a cache scaled to the screen density.
        return view.getDrawingCache(true);
    }

    /**
     * Returns the platform's status bar height in pixels, or 0 when the dimension resource is not
     * found.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
