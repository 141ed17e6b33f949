/*
 * Holds mutable static state that the splash and exit screens share, plus small helpers for
 * preferences and connectivity. The server address, app id and list paths are kept as separate
 * strings. privacyLink and acLink start as null. The two app lists are process-wide ArrayLists, so
 * a change made through one screen is seen by every other.
 */
package pelvolor.videobackgroundchanger.SplashExit.parser;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import pelvolor.videobackgroundchanger.R;
import pelvolor.videobackgroundchanger.SplashExit.model.AppItem;

/**
 * Server addresses and the values shared between the splash and exit screens. The preferences
 * file is the one PrefsHelper reads, named after app_name.
 */
public class ApiConfig {
    public static String baseUrl = "http://apps.example/api";
    public static String appId = "videobackgroundchanger";
    public static String splashAppsUrl = "/splash_apps";
    public static String exitAppsUrl = "/exit_apps";
    public static String folderName = "Video_Background_Changer";
    /**
     * Null until assigned; WebActivity loads it exactly as found.
     */
    public static String privacyLink;
    public static String acLink;
    public static ArrayList<AppItem> exitApps = new ArrayList<>();
    public static ArrayList<AppItem> loadedApps = new ArrayList<>();

    /**
     * Each save opens the preferences by name and uses apply, so the value is visible in memory at
     * once but reaches disk later.
     */
    public static void saveString(Context context, String key, String value) {
        context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    /**
     * getActiveNetworkInfo gives null when no network is active, which counts as unavailable, as
     * does a network that is not connected.
     */
    public static Boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
