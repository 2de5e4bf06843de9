/*
 * Renders a multi-day temperature trend chart into a screen-wide bitmap and shows it in an
 * ImageView. The chart is built from the shared WeatherData singleton. A weather update arrives
 * through onWeatherDateUpdate and passes through fillData and startRenderThread to getTrendBitmap.
 * The result goes back through this fragment's own onSuccess or onError. Drawing reads the context
 * captured in onCreate and writes to the views found in onCreateView, so an update has to come
 * after both have run.
 */
package mobi.rennovik.weather.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import mobi.rennovik.weather.R;
import mobi.rennovik.weather.data.WeatherConditionID;
import mobi.rennovik.weather.data.WeatherData;
import mobi.rennovik.weather.data.WeatherData.Day;
import mobi.rennovik.weather.data.WeatherData.DayForecast;
import mobi.rennovik.weather.utils.ToolUtils;

/**
 * Acts as its own BitmapRenderListener, so the chart it renders comes straight back to its own
 * onSuccess/onError.
 */
public class DayFragment extends BaseWeatherFragment implements BaseWeatherFragment.BitmapRenderListener {

    /**
     * Root view inflated in onCreateView; it holds the chart image and the rainfall layout.
     */
    View view;
    /**
     * Captured in onCreate and needed by dp2Px and every resource lookup during rendering; it is
     * null until onCreate runs.
     */
    Context context;
    private LinearLayout mRainfallProbabilityLayout;

    /**
     * Receives the rendered chart in onSuccess.
     */
    private ImageView trendImage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.weather_fragment_day_layout, null);
        trendImage = (ImageView)view.findViewById(R.id.weather_fragment_day_trend_img);
        mRainfallProbabilityLayout = (LinearLayout)view.findViewById(R.id.layout_rainfall_probability);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void fillData(){
        startRenderThread(this);
    }

    /**
     * The listener gets exactly one callback per render: onSuccess with a non-null bitmap,
     * otherwise onError.
     */
    private void startRenderThread(final BitmapRenderListener bitmapRenderListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = getTrendBitmap();
                if(bitmap != null){
                    bitmapRenderListener.onSuccess(bitmap);
                }
                else{
                    bitmapRenderListener.onError();
                }

            }
        }).run();
    }

    /**
     * Returns null when the data is not usable or when a failure happens before the bitmap is
     * allocated. An exception thrown after Bitmap.createBitmap is also swallowed, but the bitmap
     * variable is already set, so a partly drawn chart is returned.
     */
    private Bitmap getTrendBitmap(){
        Bitmap bitmap = null;
        WeatherData weatherData = WeatherData.getInstance();
        if(weatherData.isCanUse()){
            try{

                // The XML source hides the rainfall layout. The umbrella and percentage are still
                // drawn into the bitmap.
                if(weatherData.getWeatherDataSourceId() == WeatherData.ACCU_WEATHER_DATA){
                    mRainfallProbabilityLayout.setVisibility(View.GONE);
                }
                int dayTotalCount = 7;
                DayForecast dayForecast = weatherData.getDayForecast();
                ArrayList<Day> days = dayForecast.getDays();
                // One entry is held back. An empty list makes this -1, and the array allocation
                // below then throws. That is caught, and null is returned.
                int maxCount = days.size() - 1;

                // Caps the chart at seven columns. For example, 10 days give min(7, 9) = 7
                // columns, and 5 days give 4.
                if(dayTotalCount > maxCount){
                    dayTotalCount = maxCount;
                }


                int[] tempHigh = new int[dayTotalCount];
                int[] tempLow = new int[dayTotalCount];
                int[] probabilityOfPrecipitation = new int[dayTotalCount];

                // Sentinels outside any realistic temperature, so the first day always replaces
                // both.
                int maxTemp = -999;
                int minTemp = 999;

                // i runs from 1, so days.get(i - 1) reads indices 0 to dayTotalCount - 1, the same
                // ones the drawing loop reads.
                for(int i = 1; i<= dayTotalCount; i++){

                    Day day = days.get(i - 1);
                    Day.DayTime dayTime = day.getDayTime();
                    int th = dayTime.getHighTemperature();
                    if(th > maxTemp)
                        maxTemp = th;

                    int tl = dayTime.getLowTemperature();
                    if(tl < minTemp)
                        minTemp = tl;

                    tempHigh[i-1] = th;
                    tempLow[i-1] = tl;

                    probabilityOfPrecipitation[i-1] = day.getProbabilityOfPrecipitation();
                }

                Resources resources = context.getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                int bitmapWidth = dm.widthPixels;
                int bitmapHeight = dp2Px(212);
                // Integer column width; the remainder is left blank at the right edge. For
                // example, 1080 px across 7 columns gives 154 px columns, with column centres at
                // 77, 231, and so on, and 2 px unused.
                int itemWidth = (int) (bitmapWidth * 1.0 / dayTotalCount);

                bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                // Adds anti-aliasing and bitmap filtering to every draw on this canvas, including
                // the scaled weather icons.
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

                Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                pointPaint.setColor(0x99FFFFFF);

                Paint topBottomLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                topBottomLinePaint.setColor(0x64FFFFFF);
                topBottomLinePaint.setStrokeWidth(dp2Px(2));
                topBottomLinePaint.setStyle(Paint.Style.STROKE);

                Paint regionPaint  = new Paint();
                regionPaint.setAntiAlias(true);
                regionPaint.setStyle(Paint.Style.FILL);
                regionPaint.setColor(0x29FFFFFF);

                Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                imagePaint.setAlpha(-1);

                Paint textPaint = new Paint();
                textPaint.setAntiAlias(true);

                Paint dashLinePaint = new Paint();
                dashLinePaint.setAntiAlias(true);
                dashLinePaint.setStyle(Paint.Style.STROKE);
                dashLinePaint.setColor(0x4DFFFFFF);
                // Dash pattern of 2 dp on, 2 dp off, used for the vertical separators between
                // columns.
                dashLinePaint.setPathEffect(new DashPathEffect(new float[]{dp2Px(2), dp2Px(2), dp2Px(2), dp2Px(2)}, 0));

                Path tempPath = new Path();
                Path linePath = new Path();

                int weekNameTopPadding        = dp2Px(13);

                int weekNameTextSize          = dp2Px(14);
                // The date baseline sits 7 dp below the weekday text's bottom; both rows are
                // measured from the top of the bitmap.
                int dateNameTopPadding        = weekNameTopPadding + weekNameTextSize + dp2Px(7);

                int dateNameTextSize          = dp2Px(11);
                int iconTopPadding            = dp2Px(14);
                int iconSize                  = dp2Px(20);
                int tempTopBottomPadding      = dp2Px(6);
                int tempTextSize              = dp2Px(13);

                int umbrellaIconSize          =  dp2Px(13);
                int umbrellaIconTopBottomPadding = dp2Px(6);
                int probabilityOfPrecipitationTextSize = dp2Px(11);
                int probabilityOfPrecipitationBottomPadding = dp2Px(8);

                // Y position of the highest temperature point. In dp units this is 34 + 11 + 14 +
                // 20 + 6 + 6 + 13 = 104, which leaves room above the point for the date row, the
                // icon and the high-temperature label.
                int pointTopPadding           = dateNameTopPadding + dateNameTextSize + iconTopPadding + iconSize
                        + tempTopBottomPadding + tempTopBottomPadding + tempTextSize;

                // Pixels per degree. The 212 dp height, less the top block and the space kept
                // below for the low label, umbrella and percentage, leaves about 39 dp of plot
                // band. That band is split over the temperature range and truncated. For example,
                // with a 117 px band and highs and lows spanning 20 to 30, each degree is 11 px,
                // so the coldest point lands 110 px below pointTopPadding.
                int tempOneHigh = (int) ((bitmapHeight - pointTopPadding - tempTopBottomPadding - tempTopBottomPadding
                        - tempTextSize - umbrellaIconTopBottomPadding -umbrellaIconTopBottomPadding - umbrellaIconSize -
                        probabilityOfPrecipitationTextSize - probabilityOfPrecipitationBottomPadding) * 1.0 / (maxTemp - minTemp));

                float x;
                float y;
                // The filled region starts at the first day's high point. With only two days the
                // arrays have length zero, so this index throws and the catch takes over.
                tempPath.moveTo(itemWidth / 2.0F, pointTopPadding + ((maxTemp - tempHigh[0]) * tempOneHigh));

                // Draws the top and bottom border lines, centred on the bitmap edges so only half
                // of each stroke is visible.
                linePath.moveTo(0, 0);
                linePath.lineTo(bitmapWidth, 0);
                canvas.drawPath(linePath, topBottomLinePaint);

                linePath.moveTo(0, bitmapHeight);
                linePath.lineTo(bitmapWidth, bitmapHeight);
                canvas.drawPath(linePath, topBottomLinePaint);

                DateFormat dateFormat;
                String dateStr;
                // One column per day: weekday, date, high point and label, icon, low point and
                // label, then optional precipitation.
                for(int i = 0; i < dayTotalCount; i++){
                    Day day = days.get(i);
                    Day.DayTime dayTime = day.getDayTime();
                    textPaint.setColor(0xFFFFFFFF);
                    textPaint.setTextSize(weekNameTextSize);
                    // Centres the text in column i by adding half the unused width to the column's
                    // left edge.
                    x = (float) (i * itemWidth + (itemWidth - textPaint.measureText(day.getDayCode())) * 1.0 / 2);
                    y = weekNameTopPadding + weekNameTextSize;
                    canvas.drawText(day.getDayCode(), x, y, textPaint);

                    textPaint.setColor(0x54FFFFFF);
                    textPaint.setTextSize(dateNameTextSize);

                    // The date label comes from today's date plus i days, not from the Day entry.
                    // The labels therefore line up only when days[0] is today.
                    Calendar c1 = Calendar.getInstance();
                    c1.add(Calendar.DATE, i);

                    String monthdayFormat = resources.getString(R.string.weather_widget_text_monthday_format_string);

                    // Locale.US keeps month and day names in the format string's pattern
                    // independent of the device locale.
                    dateFormat = new SimpleDateFormat(monthdayFormat, Locale.US);
                    dateStr = dateFormat.format(c1.getTime());

                    x = (float) ((i * itemWidth) + ((itemWidth - textPaint.measureText(dateStr)) / 2.0));
                    y = dateNameTopPadding + dateNameTextSize;

                    canvas.drawText(dateStr, x, y, textPaint);

                    //high temp
                    x = (float) ((i * itemWidth) + (itemWidth / 2.0));
                    // Maps the temperature onto the plot band: maxTemp lands at pointTopPadding,
                    // and each degree lower moves tempOneHigh pixels down.
                    y = pointTopPadding + ((maxTemp - tempHigh[i]) * tempOneHigh);
                    canvas.drawCircle(x, y, 10, pointPaint);


                    // Column 0 already supplied the path's start point and has no separator on its
                    // left edge.
                    if(i != 0){
                        tempPath.lineTo(x, y);

                        linePath.reset();
                        linePath.moveTo(itemWidth * i , 0);
                        linePath.lineTo(itemWidth * i , bitmapHeight);
                        canvas.drawPath(linePath, dashLinePaint);
                    }
                    textPaint.setColor(0xFFECC926);
                    textPaint.setTextSize(tempTextSize);
                    x = (float) ((i * itemWidth) + ((itemWidth -textPaint.measureText(tempHigh[i] + "°")) * 1.0 / 2));
                    // Baseline of the high label, tempTopBottomPadding above the point.
                    y = y - tempTopBottomPadding;

                    canvas.drawText(tempHigh[i] + "°", x, y, textPaint);

                    //icon
                    y = y - tempTopBottomPadding - tempTextSize - iconSize;
                    x = (float) ((i * itemWidth) + ((itemWidth - iconSize) / 2.0));

                    Rect rect = new Rect((int) x, (int) y, (int) (x + iconSize), (int) (y + iconSize));

                    int id = dayTime.getWeatherIcon();
                    id = WeatherConditionID.getWeatherImageId("" + id, true);
                    Drawable drawable = context.getResources().getDrawable(id);
                    // A drawable that is not a BitmapDrawable throws ClassCastException here,
                    // which ends rendering through the outer catch.
                    BitmapDrawable bd = (BitmapDrawable) drawable;

                    Bitmap bitmap2 = null;

                    if(bd != null){
                        bitmap2 = bd.getBitmap();
                    }

                    if(bitmap2 != null){
                        imagePaint.setAlpha(255);
                        canvas.drawBitmap(bitmap2, null, rect, imagePaint);
                    }

                    //low temp
                    x = (float) ((i * itemWidth) + (itemWidth / 2.0));
                    // The low point uses the same scale as the high one, so it always lies at or
                    // below the high point when the low is not above the high.
                    y = pointTopPadding + ((maxTemp - tempLow[i]) * tempOneHigh);
                    canvas.drawCircle(x, y, 10, pointPaint);

                    textPaint.setColor(0xFF75E0FF);
                    textPaint.setTextSize(tempTextSize);

                    x = (float) ((i * itemWidth) + ((itemWidth -textPaint.measureText(tempLow[i] + "°")) * 1.0 / 2));
                    // The low label's baseline sits below the point: one padding plus one text
                    // height.
                    y = y + tempTopBottomPadding + tempTextSize;
                    canvas.drawText(tempLow[i] + "°", x, y, textPaint);

                    // Zero probability draws neither the percentage nor the umbrella, leaving that
                    // column's bottom area empty.
                    if(probabilityOfPrecipitation[i] != 0){
                        // precipitation probability and umbrella icon
                        textPaint.setColor(0xC8FFFFFF);
                        textPaint.setTextSize(probabilityOfPrecipitationTextSize);
                        x = (float) ((i * itemWidth) + ((itemWidth - textPaint.measureText(probabilityOfPrecipitation[i] + "%")) / 2.0));
                        // Percentage baseline near the bottom edge; the umbrella rectangle is
                        // stacked above it with its own padding.
                        y = bitmapHeight - probabilityOfPrecipitationBottomPadding;
                        canvas.drawText(probabilityOfPrecipitation[i] + "%", x, y, textPaint);


                        x = (float) ((i * itemWidth) + ((itemWidth - umbrellaIconSize) / 2.0));
                        y = bitmapHeight - probabilityOfPrecipitationBottomPadding - probabilityOfPrecipitationTextSize
                                - umbrellaIconTopBottomPadding - umbrellaIconSize;
                        Rect rect2 = new Rect((int) x, (int) y, (int) (x + umbrellaIconSize), (int) (y + umbrellaIconSize));

                        Drawable drawable2 = context.getResources().getDrawable(R.drawable.ic_umbrella);
                        BitmapDrawable bd2 = (BitmapDrawable) drawable2;
                        Bitmap bitmap3 = null;
                        if(bd != null){
                            bitmap3 = bd2.getBitmap();
                        }

                        if(bitmap3 != null){
                            imagePaint.setAlpha(0x54);
                            canvas.drawBitmap(bitmap3, null, rect2, imagePaint);
                        }
                    }


                }

                // Walks the lows from the last column back to the first, after the highs were
                // added left to right. Closing the path then outlines the band between the two
                // curves, and that band is filled translucently.
                for (int i = dayTotalCount - 1; i >= 0; i--){
                    x = (float) ((i * itemWidth) + (itemWidth / 2.0));
                    y = pointTopPadding + ((maxTemp - tempLow[i]) * tempOneHigh);
                    tempPath.lineTo(x, y);
                }
                tempPath.close();
                canvas.drawPath(tempPath, regionPaint);
            }catch(Exception e){

            }
        }
        return bitmap;
    }

    /**
     * All layout sizes go through here, so context must already be set.
     */
    private int dp2Px(int dp){
        return ToolUtils.dp2Px(context, dp);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Context is stored before super.onCreate, so it is available to anything that runs during
        // the superclass setup.
        context = getContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onDestroy();
    }

    /**
     * Each data update re-renders the whole chart from the current WeatherData.
     */
    @Override
    public void onWeatherDateUpdate() {
        fillData();
    }

    @Override
    public void onSuccess(Bitmap bitmap) {

        // Skips recycled bitmaps, which an ImageView cannot draw.
        if(bitmap != null && !bitmap.isRecycled()){
            trendImage.setImageBitmap(bitmap);
        }
    }

    /**
     * A failed render leaves whatever image was shown before.
     */
    @Override
    public void onError() {
    }
}
