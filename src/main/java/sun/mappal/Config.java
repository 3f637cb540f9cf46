package sun.mappal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The map library's settings: which map SDK the hybrid views use. Mode 0 means none has been chosen
 * yet, 1 is AMap and 2 is Google Maps. The choice is kept in the library's own preferences, so it
 * outlives the process; {@link #init(Context)} is called once by the application before any use.
 */
public class Config {

    public static final int MODE_NONE = 0;
    public static final int MODE_AMAP = 1;
    public static final int MODE_GOOGLE = 2;

    private static final String PREFS = "sun_mappal_config";
    private static final String KEY_MODE = "map_mode";

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getMode() {
        return preferences == null ? MODE_NONE : preferences.getInt(KEY_MODE, MODE_NONE);
    }

    public static void setMode(int mode) {
        preferences.edit().putInt(KEY_MODE, mode).apply();
    }
}
