/*
 * Caches a wallpaper bitmap as wallpaper.png in the app's cache directory and chooses which bitmap
 * to show: the cached copy when the preference flag is set, otherwise a bundled drawable.
 * getDefaultWallpaper reads the system wallpaper unless a live wallpaper is active, in which case
 * it returns null. The cached copy can be read only after saveBitmapInternalStorage has written
 * it, and clearCacheWallpaper deletes it.
 */
package mobi.rennovik.weather.utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import mobi.rennovik.weather.MulPreference;
import mobi.rennovik.weather.R;

public class WallpaperUtils {

	public static final String TAG = "WallpaperUtils";

	public static Bitmap getDefaultWallpaper(Context mContext) {
		Bitmap bitmap = null;
		// With a live wallpaper the branch is empty, so the caller gets null.
		boolean isLivingWallpaper = ToolUtils.isLivingWallpaper(mContext);
		if (isLivingWallpaper) {
		} else {
			WallpaperManager wallpaperManager = WallpaperManager
					.getInstance(mContext);
			Drawable wallpaperDrawable = wallpaperManager.getDrawable();
			bitmap = ((BitmapDrawable) wallpaperDrawable).getBitmap();
		}
		return bitmap;
	}

	public static void saveBitmapInternalStorage(Context mContext,
			Bitmap mBitmap) {

		try {
			File mBitFile = new File(mContext.getCacheDir().getAbsolutePath()
					+ "/wallpaper.png");
			if (mBitFile.exists())
				mBitFile.delete();

			FileOutputStream fos = new FileOutputStream(mBitFile);
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();

			Log.d(TAG,
					"saveBitmapInternalStorage: 已保存到内部存储成功"
							+ mBitFile.getAbsolutePath());
		} catch (Exception e) {
			// Failures are only printed, so the caller cannot tell whether the file was written.
			e.printStackTrace();
		}
	}

	private static Bitmap getBitmapFromInternalStorage(Context mContext) {

		FileInputStream mIS = null;
		try {
			File mBitFile = new File(mContext.getCacheDir().getAbsolutePath()
					+ "/wallpaper.png");
			mIS = new FileInputStream(mBitFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(mIS);
		try {
			if (mIS != null) mIS.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Bitmap judgeUseWallpaper(Context mContext) {
		// A true flag reads the cached PNG; false decodes the bundled wallpaper_bg resource.
		boolean flag = MulPreference.getUseDefaultWallpaper(mContext);
		return flag ? getBitmapFromInternalStorage(mContext)
				: BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.wallpaper_bg);
	}

	public static void clearCacheWallpaper(Context mContext) {
		File mBitFile = new File(mContext.getCacheDir().getAbsolutePath()
				+ "/wallpaper.png");
		if (mBitFile.exists()) {
			boolean flag = mBitFile.delete();
			// Logs the delete result and whether the file now reads as empty.
			Log.d(TAG, "clearCacheWallpaper: " + flag + "=" + isNull(mContext));
		}
	}

	public static boolean isNull(Context mContext) {
		File mBitFile = new File(mContext.getCacheDir().getAbsolutePath()
				+ "/wallpaper.png");
		// File.length returns 0 for a missing file too, so absent and empty both count as null.
		long length = mBitFile.length();
		Log.d(TAG, "isNull: " + length);
		return length == 0;
	}
}
