// Stand-in for the Toasty library (es.dmoral.toasty), which no registry serves: only the members this app calls.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Toast;

/** Error, info and warning toasts: plain Toasts carrying the text; the caller shows them. */
public class Toasty {

    // Kept by Config.apply() for later toasts; these plain toasts do not restyle their text.
    private static Typeface typeface;

    public static Toast error(Context context, CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast info(Context context, CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast info(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast warning(Context context, CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    /** Settings for later toasts: only the typeface is kept. */
    public static class Config {

        private Typeface toastTypeface;

        public static Config getInstance() {
            return new Config();
        }

        public Config setToastTypeface(Typeface typeface) {
            toastTypeface = typeface;
            return this;
        }

        public void apply() {
            typeface = toastTypeface;
        }
    }
}
