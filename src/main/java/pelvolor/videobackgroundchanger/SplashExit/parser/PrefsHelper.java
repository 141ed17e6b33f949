/*
 * Singleton that reads string preferences from a store named after the app_name resource. Each
 * getInstance call replaces the shared context and name, so getPref reads through the context
 * passed last. Unset keys, or a missing context, return an empty string.
 */
package pelvolor.videobackgroundchanger.SplashExit.parser;

import android.content.Context;

import pelvolor.videobackgroundchanger.R;

public class PrefsHelper {
    private static PrefsHelper instance;
    private static Context appContext;
    public static String appName;

    public static PrefsHelper getInstance(Context context) {
        appContext = context;
        appName = context.getString(R.string.app_name);

        if (instance == null) {
            instance = new PrefsHelper();
        }

        return instance;
    }

    public String getPref(String key) {
        if (appContext != null) {
            return appContext.getSharedPreferences(appName, Context.MODE_PRIVATE).getString(key, "");
        }
        return "";
    }
}
