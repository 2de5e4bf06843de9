/*
 * Produces a device identifier string and stores it through MulPreference. getAndroidDeviceID
 * returns the stored id, or, when none is stored, returns "First" and starts a background lookup
 * whose result is saved for later calls. The lookup tries the advertising id, then a SHA-1 of
 * Settings.Secure.ANDROID_ID, then a SHA-1 built from Build fields, and delivers the result to a
 * listener on the main thread.
 */
package mobi.rennovik.weather.data;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import mobi.rennovik.weather.MulPreference;

public class AndroidDeviceID {

    public interface onDeviceIdReadyListener {
        void onReady(String a_id);
    }

    /**
     * Until onReady has stored a result, every call returns "First" and starts another lookup.
     */
    public static String getAndroidDeviceID(Context context) {
        String aid = MulPreference.getDeviceId(context);
        if (aid == null) {
            aid = "First";

            getDeviceId(context, new AndroidDeviceID.onDeviceIdReadyListener() {
                @Override
                public void onReady(String device_id) {
                    MulPreference.setDeviceId(context, device_id);
                }
            });
        }

        return aid;
    }

    /**
     * AsyncTask.execute is meant to be called from the main thread, and onPostExecute runs the
     * listener there.
     */
    public static void getDeviceId(final Context mContext, final onDeviceIdReadyListener mListener) {

        try {
            AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    // Prefix tells the source: A = advertising id, B = hashed android id, C = hashed build info
                    String aaid;
                    aaid = getAndroidAdvertisingId(mContext);
                    if (aaid != null) {
                        // Dashes are stripped, so "12ab-34cd" becomes "A12ab34cd".
                        aaid = "A" + aaid.replaceAll("-", "");
                    } else {
                        aaid = getAndroidId(mContext);
                        if (aaid != null) {
                            aaid = "B" + aaid;
                        } else {
                            aaid = getCompoundId();
                            aaid = "C" + aaid;
                        }
                    }

                    return aaid;
                }

                @Override
                protected void onPostExecute(String s) {
                    mListener.onReady(s);
                }

            };
            asyncTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
            // "D" is sent only when creating or starting the task throws; failures inside
            // doInBackground are caught by the helpers, which return null or fall through.
            mListener.onReady("D");
        }
    }

    private static String getAndroidAdvertisingId(Context mContext) {
        String advertId = null;
        try {
            // This call blocks, so it is made only from doInBackground; any exception, such as
            // missing Play services, leaves the result null and moves to the next source.
            AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext.getApplicationContext());
            advertId = idInfo.getId();
            if (advertId == null || "".equals(advertId)) {
                advertId = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return advertId;
    }

    private static String getAndroidId(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Null, empty and the one listed constant are treated as unavailable, which sends the
            // lookup on to the Build-based id.
            if (id == null || "9774d56d682e549c".equals(id) || "".equals(id)) {
                id = null;
            } else {
                id = getSha1Hash(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * This step always returns a hash string, even when building the input fails, so the "C" path
     * never yields null.
     */
    private static String getCompoundId() {
        String buildInfo = "";
        try {
            buildInfo = buildInfo +
                    Build.BRAND +
                    Build.BOARD + Build.DEVICE +
                    Build.DISPLAY + Build.MANUFACTURER +
                    Build.HARDWARE + Build.MODEL +
                    Build.ID + Build.PRODUCT +
                    Build.ID + Build.VERSION.INCREMENTAL +
                    Build.VERSION.RELEASE + Build.VERSION.SDK_INT;
            // Hashing happens in two stages: first the Build fields, then that hash together with
            // the serial and fingerprint.
            String buildHash = getSha1Hash(buildInfo);
            buildInfo = "";
            buildInfo = buildInfo +
                    buildHash + Build.SERIAL + Build.FINGERPRINT;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return getSha1Hash(buildInfo);
    }

    private static String getSha1Hash(String stringToHash) {
        String hash = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] result = digest.digest(stringToHash.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : result) {
                // Each byte becomes two uppercase hex digits, so the 20-byte SHA-1 digest gives 40
                // characters; an encoding or algorithm failure returns "".
                sb.append(String.format("%02X", b));
            }
            hash = sb.toString();

        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }
}
