/*
 * Base for weather fragments: each refreshes in onWeatherDateUpdate; BitmapRenderListener reports
 * a bitmap or an error.
 */
package mobi.rennovik.weather.fragment;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

public abstract class  BaseWeatherFragment extends Fragment {
    public abstract void onWeatherDateUpdate();

    interface BitmapRenderListener{
        void onSuccess(Bitmap bitmap);
        void onError();
    }
}
