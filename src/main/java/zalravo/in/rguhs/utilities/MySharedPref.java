package zalravo.in.rguhs.utilities;

import android.content.Context;

/**
 * Text values kept in the app's SharedPreferences files.
 */
public class MySharedPref {

    /**
     * The value stored under key in that file, or null when none was stored.
     */
    public static String getData(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void putData(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
