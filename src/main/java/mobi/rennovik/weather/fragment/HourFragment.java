/*
 * Draws up to 24 hours of temperature trend into one bitmap and shows it in an image view.
 * fillData calls startRenderThread, which calls getTrendBitmap and passes the result to this
 * fragment's own onSuccess or onError. getTrendBitmap reads the shared WeatherData instance and
 * widens the image view to one column per hour. It then paints the line, point markers, thunder
 * bands, guide lines, time labels, temperatures and condition icons onto a single canvas. The
 * bitmap is kept in the trendBitmap field so onDetach can recycle it, and context must be set
 * before drawing because dp2px and every resource lookup use it.
 */
package mobi.rennovik.weather.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import mobi.rennovik.weather.MulPreference;
import mobi.rennovik.weather.R;
import mobi.rennovik.weather.data.WeatherConditionID;
import mobi.rennovik.weather.data.WeatherData;
import mobi.rennovik.weather.utils.ToolUtils;

public class HourFragment extends BaseWeatherFragment implements BaseWeatherFragment.BitmapRenderListener {

    private ImageView trendImage;
    private Bitmap trendBitmap;
    private Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This has to be assigned before fillData below, because every dp2px call and resource
        // lookup during rendering reads this field.
        context = getContext();
        View rootView = inflater.inflate(R.layout.weather_fragment_hour_layout, null);
        trendImage = (ImageView) rootView.findViewById(R.id.weather_fragment_hour_trend_image);
        // Rendering runs synchronously, so when the data is usable the bitmap is already set on
        // trendImage before the root view is returned.
        fillData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void fillData() {
        // The fragment is its own listener, so the result lands in onSuccess or onError below.
        startRenderThread(this);
    }


    void startRenderThread(final BitmapRenderListener bitmapRenderListener) {
        // run() executes on the calling thread, so the views are touched from the UI thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap trendBitmap = getTrendBitmap();
                if (trendBitmap != null) {
                    bitmapRenderListener.onSuccess(trendBitmap);
                } else {
                    bitmapRenderListener.onError();
                }
            }
        }).run();
    }

    /**
     * The method returns the trendBitmap field, not a local. When the data is not usable, the
     * field keeps its earlier value: null before any successful render, which leads to onError, or
     * else the last bitmap, which onSuccess shows again.
     */
    private Bitmap getTrendBitmap() {
        WeatherData weatherData = WeatherData.getInstance();
        if (weatherData.isCanUse()) {

            Log.d("Wzw", "CITY ID ::: " + weatherData.getCityId());

            WeatherData.HourForecast hourForecast = weatherData.getHourForecast();
            ArrayList<WeatherData.Hour> hours = hourForecast.getHours();
            int max = -9999;
            int min = 9999;
            // The chart is capped at 24 columns, so 30 forecast hours draw only the first 24, and
            // 10 hours draw 10.
            int hourTotalCount = hours.size() > 24 ? 24 : hours.size();


            int[] temp = new int[hourTotalCount];
            for (int i = 0; i < hourTotalCount; i++) {
                WeatherData.Hour hour = hours.get(i);

                // A null hour leaves its slot in temp at 0 and does not move max or min, but its
                // column is still plotted at that 0 value.
                if (null == hour) {
                    continue;
                }

                int tmp = hour.getTemperature();
                if (tmp > max) {
                    max = hours.get(i).getTemperature();
                }
                if (tmp < min) {
                    min = hours.get(i).getTemperature();
                }
                temp[i] = tmp;
            }
            int hourItemWidth = 38;
            hourItemWidth = dp2px(hourItemWidth);
            // There is one fixed-width column per hour plus an 8dp margin. For example, at density
            // 1 with 24 hours, the width is 38 * 24 + 8 = 920 px.
            int trendWidth = hourItemWidth * hourTotalCount + dp2px(8);
            // The cast needs trendImage's parent to be a FrameLayout. Setting the width makes the
            // view as wide as the bitmap drawn below.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) trendImage.getLayoutParams();
            params.width = trendWidth;
            trendImage.setLayoutParams(params);
            int trendHeight = 153;
            trendHeight = dp2px(trendHeight);
            trendBitmap = Bitmap.createBitmap(trendWidth, trendHeight, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(trendBitmap);
            // This filter adds anti-aliasing and bitmap filtering to every draw on this canvas,
            // including the icon bitmaps.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.parseColor("#ccffffff"));
            int trendWidthPx = dp2px(1);
            paint.setStrokeWidth(trendWidthPx);

            Path path = new Path();

            float preTemp = 0;
            if (max != min) {
                // preTemp is pixels per degree across the full height. For example, at density 1
                // with trendHeight 153, max 30 and min 20, preTemp is 15.3, so 25 degrees lands at
                // 45 + (153 - 76.5) * 0.35 = 71.775. When max equals min, preTemp stays 0 and
                // every point sits at the min level.
                preTemp = 1f * trendHeight / (max - min);
            }
            Log.d("wzw", "HOUR ITEM WIDGET : " + hourItemWidth + "PRE TEMP:" + preTemp + ",max : " + max + ",min:" + min);

            Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            pointPaint.setColor(Color.WHITE);
            // Each point sits at x = column * width + xOffset and y = yOffset +
            // (trendHeight - (t - min) * preTemp) * 0.35. The line therefore uses only 35% of the
            // height: min sits at yOffset + 0.35 * trendHeight and max sits at yOffset.
            int yOffset = dp2px(45);
            int xOffset = dp2px(16);
            float secondLineHeight = yOffset + trendHeight * 0.35f;

            Paint thunderTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            thunderTextPaint.setColor(Color.parseColor("#b3ffffff"));
            thunderTextPaint.setTextSize(dp2px(14));


            for (int i = 0; i < hourTotalCount; i++) {
                if (i == 0) {
                    // The first column only starts the path. Each later column draws the segment
                    // from column i-1 to column i.
                    path.moveTo(xOffset, yOffset + (trendHeight - (temp[0] - min) * preTemp) * 0.35f);
                } else {
                    path.lineTo(hourItemWidth * i + xOffset, yOffset + (trendHeight - (temp[i] - min) * preTemp) * 0.35f);
                    canvas.drawPath(path, paint);


                    boolean isThunder = false;
                    // The thresholds are checked in rising order, so a later match overrides the
                    // earlier color. For example, 60 ends with the second tier's color, and 15 or
                    // less draws no band.
                    float thunderProbability = null == hours.get(i) ? 0 : hours.get(i).getProbabilityOfThunder();
                    if (thunderProbability > 15) {
                        isThunder = true;
                        paint.setColor(Color.parseColor("#33249bff"));
                    }
                    if (thunderProbability > 50) {
                        paint.setColor(Color.parseColor("#33a47eeb"));
                    }
                    if (thunderProbability > 75) {
                        paint.setColor(Color.parseColor("#33f9637e"));
                    }
                    if (isThunder) {
                        float start = yOffset + (trendHeight - (temp[i] - min) * preTemp) * 0.35f;

                        // This adds a second contour: down from the previous point to the baseline
                        // 40dp below the min level, across to just short of column i, and up to
                        // the current point.
                        path.moveTo((i - 1) * hourItemWidth + xOffset, yOffset + (trendHeight - (temp[i - 1] - min) * preTemp) * 0.35f);
                        path.lineTo((i - 1) * hourItemWidth + xOffset, secondLineHeight + dp2px(40));
                        path.lineTo(hourItemWidth * i + xOffset - trendWidthPx, secondLineHeight + dp2px(40));
                        path.lineTo(hourItemWidth * i + xOffset - trendWidthPx, start);
                        // With a fill style, the open contour is closed from the current point
                        // back to the previous point, so the band under the segment is filled.
                        paint.setStyle(Paint.Style.FILL_AND_STROKE);


                        int thunderW = dp2px(18);
                        // This centres the 18dp icon in the column between the two points. At
                        // density 1, that puts it 19 - 9 = 10 px right of the previous point's x.
                        float thunder_x = (i - 1) * hourItemWidth + xOffset + hourItemWidth / 2 - thunderW / 2;
                        // The icon's anchor sits halfway between the current point and
                        // trendHeight. The icon bottom is 2dp above it, and the percentage text is
                        // drawn below it.
                        float thunder_y = start + (trendHeight - start) / 2;
                        Rect thunderRect = new Rect((int) thunder_x, (int) (thunder_y - thunderW - dp2px(2)), (int) (thunderW + thunder_x), (int) (thunder_y - dp2px(2)));
                        Bitmap thunderIcon;
                        thunderIcon = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.weather_fragment_hourly_ic_thunder)).getBitmap();

                        canvas.drawPath(path, paint);
                        canvas.drawBitmap(thunderIcon, null, thunderRect, thunderTextPaint);

                        canvas.drawText(hours.get(i).getProbabilityOfThunder() + "%", thunder_x - dp2px(2), thunder_y + thunderW / 2, thunderTextPaint);
                    } else {
                        // For columns without thunder, the segment end is added to the path again
                        // and the line is restroked.
                        path.lineTo(hourItemWidth * i + xOffset, yOffset + (trendHeight - (temp[i] - min) * preTemp) * 0.35f);
                        canvas.drawPath(path, paint);
                    }

                    // Color and style are restored so a thunder fill does not leak into the next
                    // segment, and the path restarts at the current point so each segment is drawn
                    // only once.
                    paint.setColor(Color.parseColor("#ccffffff"));
                    paint.setStyle(Paint.Style.STROKE);
                    path.reset();
                    path.moveTo(hourItemWidth * i + xOffset, yOffset + (trendHeight - (temp[i] - min) * preTemp) * 0.35f);
                }
            }

            for (int i = 0; i < hourTotalCount; i++) {
                // The markers are drawn after every segment so they sit on top of the line. Their
                // radius is 10 raw pixels, not dp.
                canvas.drawCircle(hourItemWidth * i + xOffset, yOffset + (trendHeight - (temp[i] - min) * preTemp) * 0.35f, 10, pointPaint);
            }

            Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(Color.parseColor("#66ffffff"));
            linePaint.setStrokeWidth(2);
            PathEffect effects = new DashPathEffect(new float[]{4, 8}, 1);
            linePaint.setPathEffect(effects);
            Log.d("wzw", "LINE HEIGHT : " + secondLineHeight);
            // The dashed guides mark the min level at secondLineHeight and the max level at
            // yOffset.
            canvas.drawLine(0, secondLineHeight, trendWidth, secondLineHeight, linePaint);

            canvas.drawLine(0, yOffset, trendWidth, yOffset, linePaint);


            Paint timeLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            timeLinePaint.setColor(Color.parseColor("#99ffffff"));
            timeLinePaint.setStrokeWidth(2);
            // This solid line is the baseline that the thunder bands reach down to. The time
            // labels sit 13dp below it.
            canvas.drawLine(0, secondLineHeight + dp2px(40), trendWidth, secondLineHeight + dp2px(40), timeLinePaint);

            Paint wordTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            wordTextPaint.setColor(Color.WHITE);
            wordTextPaint.setTextSize(dp2px(10));

            for (int i = 0; i < hourTotalCount; i++) {
                // Columns up to and including hourOffset get the dim color. For example, an
                // hourOffset of 2 dims columns 0, 1 and 2.
                int hourOffset = ToolUtils.getHourOffSet(context);
                String timeColor;
                if (hourOffset >= i) {
                    timeColor = "#aa999999";
                } else {
                    timeColor = "#ffffffff";
                }
                wordTextPaint.setColor(Color.parseColor(timeColor));
                // A failure here, such as a null hour, skips only that column's label.
                try {
                    canvas.drawText(hours.get(i).getTime(), i * hourItemWidth + xOffset - dp2px(12), secondLineHeight + dp2px(53), wordTextPaint);
                } catch (Exception e) {
                }
            }


            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(dp2px(14));

            for (int i = 0; i < hourTotalCount; i++) {
                try {
                    // Each temperature label is drawn 8dp above its point, using the same y
                    // formula as the line.
                    canvas.drawText(hours.get(i).getTemperature() + "°", i * hourItemWidth + xOffset - dp2px(10), yOffset + (trendHeight - (hours.get(i).getTemperature() - min) * preTemp) * 0.35f - dp2px(8), textPaint);
                } catch (Exception e) {

                }
            }

            SimpleDateFormat simpleDateFormat;

            // The pattern must match the strings from getTime. It is chosen by the 24-hour
            // preference, and Locale.US fixes the AM/PM markers used by "hha".
            if (!MulPreference.get24FormatStat(context)) {
                simpleDateFormat = new SimpleDateFormat("hha", Locale.US);
            } else {
                simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.US);
            }

            for (int i = 0; i < hourTotalCount; i++) {
                // Any failure in this block, such as a parse error or a drawable that is not a
                // BitmapDrawable, skips only this column's icon.
                try {

                    // The parsed time in milliseconds goes to isLight, and its result picks which
                    // variant of the condition icon is used.
                    boolean cLight = ToolUtils.isLight(context, simpleDateFormat.parse(hours.get(i).getTime()).getTime());

                    int wIconId = WeatherConditionID.getWeatherImageId("" + hours.get(i).getWeatherIcon(), cLight);
                    Drawable wIcon = context.getResources().getDrawable(wIconId);

                    BitmapDrawable icon = (BitmapDrawable) wIcon;


                    int iconWidth = 20;
                    iconWidth = dp2px(iconWidth);

                    float icon_x = i * hourItemWidth + xOffset - dp2px(10);

                    // The icon sits 42dp above the point, which is above the temperature label
                    // drawn 8dp above it.
                    float icon_y = yOffset + (trendHeight - (hours.get(i).getTemperature() - min) * preTemp) * 0.35f - dp2px(42);
                    Rect iconRect = new Rect((int) icon_x, (int) icon_y, (int) (iconWidth + icon_x), (int) (iconWidth + icon_y));
                    canvas.drawBitmap(icon.getBitmap(), null, iconRect, textPaint);
                } catch (Exception e) {
                }
            }
        }
        return trendBitmap;
    }

    private int dp2px(int dp) {
        return ToolUtils.dp2Px(context, dp);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The bitmap is recycled and then cleared from trendImage, so the view never tries to draw
        // a recycled bitmap.
        if (trendBitmap != null && !trendBitmap.isRecycled()) {
            trendBitmap.recycle();
        }

        trendImage.setImageBitmap(null);
    }

    @Override
    public void onWeatherDateUpdate() {
        Log.d("Wzw", "IN HOUR FRAGMENT, ON WEATHER DATE UPDATE");
        fillData();
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        // A recycled bitmap, possible after onDetach, is ignored instead of being set on the view.
        if (null != bitmap && !bitmap.isRecycled()) {
            trendImage.setImageBitmap(bitmap);
        }
        Log.d("wzw", "BITMAP RENDER SUCCESS !!!");
    }

    @Override
    public void onError() {
        Log.e("wzw", "RENDER ERROR !");

    }
}
