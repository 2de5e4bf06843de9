/*
 * Shows or hides the soft keyboard. show gives the field focus first so the keyboard has a target.
 * hide uses the window token of whichever view holds focus and does nothing when no view has
 * focus.
 */
package mobi.rennovik.weather.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputMethodUtils {

    public static void show(Activity activity, EditText editText) {
        editText.requestFocus();
        getManager(activity).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hide(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            getManager(activity).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    private static InputMethodManager getManager(Activity activity) {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
