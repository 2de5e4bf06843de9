/*
 * Offers two pictures to sit behind the live wallpaper. Each choice saves its own state, sends an
 * analytics event, passes its bitmap to MyApplication and opens the live-wallpaper chooser through
 * ToolUtils. When the chooser returns with REQUEST_CODE_SET_WALLPAPER, success or failure is
 * logged and the activity closes. Other results leave it open.
 */
package mobi.rennovik.weather.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import mobi.rennovik.weather.MulPreference;
import mobi.rennovik.weather.MyApplication;
import mobi.rennovik.weather.R;
import mobi.rennovik.weather.utils.GA;
import mobi.rennovik.weather.utils.ToolUtils;
import mobi.rennovik.weather.utils.WallpaperUtils;

/**
 * Lets the user put the live wallpaper over the phone's current wallpaper or over the app's own
 * background, then opens the system's live-wallpaper chooser.
 */
public class ChoseWallPaperActivity extends Activity {

    /**
     * The phone's wallpaper, set by the caller before it starts this activity.
     */
    public static Bitmap default_bitmap;

    private GA ga;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_wallpaper);
        ga = new GA(this);
        sendEvent(GA.Category.Chose_Activity.Action.CHOSE_ACT_CREATE);

        ImageView currentImg = (ImageView) findViewById(R.id.img_current_wallpaper);
        // If the caller left default_bitmap null, this view shows no image, and tapping it still
        // passes null on.
        currentImg.setImageBitmap(default_bitmap);
        currentImg.setOnClickListener(v -> {
            // This choice saves the bitmap and sets the flag to true, while the other choice
            // clears the saved copy and sets it to false. The two steps of each choice must stay
            // together so the flag matches what is stored.
            WallpaperUtils.saveBitmapInternalStorage(this, default_bitmap);
            MulPreference.setUseDefaultWallpaper(this, true);
            sendEvent(GA.Category.Chose_Activity.Action.CHOSE_SET_CURRENT);
            setLiveWallpaper(default_bitmap);
        });
        findViewById(R.id.img_default_wallpaper).setOnClickListener(v -> {
            WallpaperUtils.clearCacheWallpaper(this);
            MulPreference.setUseDefaultWallpaper(this, false);
            sendEvent(GA.Category.Chose_Activity.Action.CHOSE_SET_DEFAULT);
            setLiveWallpaper(BitmapFactory.decodeResource(getResources(), R.drawable.wallpaper_bg));
        });
    }

    private void setLiveWallpaper(Bitmap bitmap) {
        // The bitmap is handed over before the chooser opens.
        MyApplication.setBitmap(bitmap);
        sendEvent(GA.Category.Chose_Activity.Action.CHOSE_SET_LIVINGWALLPAPER);
        ToolUtils.setLiveWallpaper(this, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ToolUtils.REQUEST_CODE_SET_WALLPAPER) {
            // Success comes from ToolUtils.wallpaperIsUsed, not from resultCode.
            sendEvent(ToolUtils.wallpaperIsUsed(this) ? GA.Category.Chose_Activity.Action.SUCCESS
                    : GA.Category.Chose_Activity.Action.FAILED);
            finish();
        }
    }

    private void sendEvent(String action) {
        // The action serves as both the event's action and its label, with the value 0.
        ga.sendEvent(GA.Category.Chose_Activity.CATEGORY, action, action, 0L);
    }
}
