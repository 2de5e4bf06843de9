/*
 * Wraps Google Analytics reporting behind a debug switch. Each public send method checks
 * ToolUtils.IS_DEBUG. In debug it logs its fields under tag "GA"; otherwise it passes them to a
 * private track method that builds and sends a hit. Event, screen, item and transaction hits all
 * go through one Tracker per GA object, which getTracker creates on first use. The tracker is
 * built from the context, a tracking ID string resource and a stored preference that decides
 * advertising ID collection. Activity start and stop reports skip that tracker and use the
 * library's shared instance instead. The nested Category classes hold the category and action
 * strings for events.
 */
package mobi.rennovik.weather.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import mobi.rennovik.weather.R;

public class GA {
    /**
     * Kept from the constructor and read only when the tracker is first built, to get the
     * analytics instance, tracking ID and preferences.
     */
    private Context context;
    /**
     * Null until a call first needs it; getTracker then fills it once, and every later hit reuses
     * the same tracker.
     */
    private Tracker mTracker = null;

    public static final String TAG = "GA";

    public GA(Context context) {
        this.context = context;
    }

    /**
     * A null value sends the event without a value; in debug it prints as "value=null".
     */
    public void sendEvent(String category, String action, String label, Long value) {
        // Debug builds only log the fields and send nothing to analytics.
        if (ToolUtils.IS_DEBUG) {
            printLog("category=" + category + " action=" + action + " label=" + label +
                    " value=" + value);
        } else {
            trackEvent(category, action, label, value);
        }
    }

    public void trackScreen(String screenName) {
        // Unlike the send methods, a debug build skips this silently without logging anything.
        if (!ToolUtils.IS_DEBUG) {
            // Send a screen view.
            getTracker().setScreenName("Screen~" + screenName);
            getTracker().send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Item hits link to a transaction through transactionId; in debug all seven fields are logged
     * instead.
     */
    public void sendItem(String transactionId,
                         String name,
                         String sku,
                         String category,
                         double price,
                         long quantity,
                         String currencyCode) {
        if (ToolUtils.IS_DEBUG) {
            printLog("transactionId=" + transactionId + " name=" + name + " sku=" + sku
                    + " category=" + category + " price=" + price + " quantity=" + quantity
                    + " currencyCode=" + currencyCode);
        } else {
            trackItem(transactionId, name, sku, category, price, quantity, currencyCode);
        }
    }


    public void sendTransaction(String transactionId,
                                String affiliation,
                                double revenue,
                                double tax,
                                double shipping,
                                String currencyCode) {
        if (ToolUtils.IS_DEBUG) {
            printLog("transactionId=" + transactionId + " affiliation=" + affiliation
                    + " revenue=" + revenue + " tax=" + tax + " shipping=" + shipping
                    + " currencyCode=" + currencyCode);
        } else {
            trackTransaction(transactionId, affiliation, revenue, tax, shipping, currencyCode);
        }
    }

    public void activityStart(Activity activity) {
        if (ToolUtils.IS_DEBUG) {
            printLog("activityStart=" + activity.getClass().getSimpleName());
        } else {
            // The report goes through the library's shared instance for this activity, not through
            // mTracker.
            GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
        }
    }

    public void activityStop(Activity activity) {
        if (ToolUtils.IS_DEBUG) {
            printLog("activityStop=" + activity.getClass().getSimpleName());
        } else {
            GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
        }
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        // There is no debug check here, so even a debug build creates the tracker on its first
        // call.
        getTracker().enableAdvertisingIdCollection(enable);
    }

    private void trackEvent(String category, String action, String label, Long value) {
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label);
        // A null value leaves the value field unset rather than sending zero.
        if (value != null) {
            event.setValue(value);
        }
        getTracker().send(event.build());
    }

    private void trackItem(
            String transactionId,
            String name,
            String sku,
            String category,
            double price,
            long quantity,
            String currencyCode) {
        getTracker().send(new HitBuilders.ItemBuilder()
                .setTransactionId(transactionId)
                .setName(name)
                .setSku(sku)
                .setCategory(category)
                .setPrice(price)
                .setQuantity(quantity)
                .setCurrencyCode(currencyCode)
                .build());
    }

    private void trackTransaction(
            String transactionId,
            String affiliation,
            double revenue,
            double tax,
            double shipping,
            String currencyCode) {
        getTracker().send(new HitBuilders.TransactionBuilder()
                .setTransactionId(transactionId)
                .setAffiliation(affiliation)
                .setRevenue(revenue)
                .setTax(tax)
                .setShipping(shipping)
                .setCurrencyCode(currencyCode)
                .build());
    }


    private void printLog(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Builds the tracker that getTracker caches, so these settings are applied once per GA object.
     */
    private Tracker createTracker(Context context) {
        GoogleAnalytics sAnalytics = GoogleAnalytics.getInstance(context);
        String trackingId = getTrackingId(context);
        Tracker t = sAnalytics.newTracker(trackingId);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as true, so advertising ID collection is turned on unless the
        // preference is stored as false.
        boolean isFirst = sp.getBoolean("has_shown_ga_confirm_dialog", true);
        if (isFirst) {
            t.enableAdvertisingIdCollection(true);
        }
        t.enableAutoActivityTracking(true);
        // A 100 percent sample rate keeps every hit instead of sending only a share of them.
        t.setSampleRate(100);
        return t;
    }

    private String getTrackingId(Context context) {
        // The tracking ID comes from a string resource.
        String trackingId = context.getString(R.string.ga_trackingId_widget);
        return trackingId;
    }

    private Tracker getTracker() {
        // Because the tracker is built lazily, a debug build creates none unless
        // enableAdvertisingIdCollection is called.
        if (mTracker == null) {
            mTracker = createTracker(context);
        }
        return mTracker;
    }

    /**
     * Event names grouped by category: each nested class holds its CATEGORY string and an Action
     * class of action strings.
     */
    public class Category {
        public class BtnClick {
            public final static String CATEGORY = "Category_BtnClick";

            public class Action {
                public final static String GUIDE_ACTIVITY_OK = "guide_activity_ok";
                public final static String SET_ACTIVITY_NOT_NOW = "set_activity_not_now";
                public final static String SET_ACTIVITY_SET = "set_activity_set";
                public final static String MAIN_ACTIVITY_SET = "main_activity_set";
            }
        }

        public class Chose_Activity {
            public final static String CATEGORY = "Category_Chose_Activity";

            public class Action {
                /**
                 * These values equal those in WallpaperSet.Action, so events using them differ
                 * only by their category string.
                 */
                public final static String SUCCESS = "success";
                public final static String FAILED = "failed";
                public final static String CHOSE_ACT_CREATE = "chose_act_create";

                public final static String CHOSE_SET_LIVINGWALLPAPER = "chose_set_livingwallpaper";

                public final static String CHOSE_SET_DEFAULT = "chose_set_default";

                public final static String CHOSE_SET_CURRENT = "chose_set_current";
            }
        }

        public class WallpaperSet {
            public final static String CATEGORY = "Category_WallpaperSet";

            public class Action {
                public final static String SUCCESS = "success";
                public final static String FAILED = "failed";
            }
        }
    }
}
