/*
 * Builds a request URL from ApiConfig and the given path, queues a request for a JSON object,
 * stores the raw reply according to the caller, and reports the parsed app list to the calling
 * Context. That Context must implement AppListListener, because every outcome casts it and calls
 * onAppsLoaded. A list is passed on success; null is passed on a false status, a request error or
 * an exception. The fromExit value is passed through unchanged in every case.
 */
package pelvolor.videobackgroundchanger.SplashExit.parser;

import android.content.Context;
import android.util.Log;

import com.a.a.a.k;
import com.a.a.o;
import com.a.a.p;
import com.a.a.u;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pelvolor.videobackgroundchanger.SplashExit.model.AppItem;

public class AppListLoader {
    private AppListListener listener;

    public interface AppListListener {
        void onAppsLoaded(ArrayList<AppItem> apps, boolean fromExit);
    }

    public void fetchApps(final Context context, final String path, final boolean fromExit) {
        try {
            o requestQueue = com.a.a.a.o.a(context);
            // The path argument is placed between baseUrl and "/" + appId.
            String url = ApiConfig.baseUrl + path + "/" + ApiConfig.appId;

            k jsonArrayRequest = new k(0, url, new JSONObject(), new p.b<JSONObject>() {
                @Override
                public void a(JSONObject response) {
                    try {
                        Log.e("reponse1", response.toString());
                        if (response != null) {
                            // fromExit picks the key passed to ApiConfig.saveString, so splash
                            // replies and exit replies are kept apart.
                            if (fromExit)
                                ApiConfig.saveString(context, "exit_json", response.toString());
                            else
                                ApiConfig.saveString(context, "splash_json", response.toString());
                            // Only a true status sets ApiConfig.privacyLink and acLink and parses
                            // the data array. A missing status, privacy_link or ac_link key throws
                            // here, and the catch below then reports null.
                            if (response.getBoolean("status")) {
                                ApiConfig.privacyLink = response.getString("privacy_link");
                                ApiConfig.acLink = response.getString("ac_link");

                                JSONArray jsonArray = response.getJSONArray("data");

                                // parseApps can still return null when one entry is malformed, and
                                // that null goes straight to the listener.
                                if (jsonArray != null) {
                                    listener = (AppListListener) context;
                                    listener.onAppsLoaded(parseApps(jsonArray), fromExit);
                                }
                            } else {
                                listener = (AppListListener) context;
                                listener.onAppsLoaded(null, fromExit);
                            }
                        } else {
                            listener = (AppListListener) context;
                            listener.onAppsLoaded(null, fromExit);
                        }
                    } catch (Exception e) {
                        // Any JSON or callback exception is reported as a null list with the same
                        // fromExit value.
                        e.printStackTrace();
                        listener = (AppListListener) context;
                        listener.onAppsLoaded(null, fromExit);
                    }
                }
            }, new p.a() {
                @Override
                public void a(u error) {
                    // A failed request reports null; the error object is not inspected.
                    listener = (AppListListener) context;
                    listener.onAppsLoaded(null, fromExit);
                }
            });

            requestQueue.a(jsonArrayRequest);
        } catch (Exception e) {
            // Failures while building or queuing the request report null at once, before any
            // response could arrive.
            e.printStackTrace();
            listener = (AppListListener) context;
            listener.onAppsLoaded(null, fromExit);
        }
    }

    /**
     * Turns each array element into an AppItem, keeping the array order. A missing key or a
     * non-object element discards the whole list and returns null instead of a partial list. An
     * empty array yields an empty list.
     */
    public ArrayList<AppItem> parseApps(JSONArray jsonArray) {
        ArrayList<AppItem> appItemList = new ArrayList<>();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                AppItem item = new AppItem();
                item.setAppName(jsonArray.getJSONObject(i).getString("application_name"));
                item.setAppLink(jsonArray.getJSONObject(i).getString("application_link"));
                item.setIconLink(jsonArray.getJSONObject(i).getString("icon_link"));

                appItemList.add(item);
            }
        } catch (Exception e) {
            return null;
        }

        return appItemList;
    }
}
