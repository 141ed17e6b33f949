/*
 * Sends the app id and a device token to a fixed path under ApiConfig.baseUrl and reads a JSON
 * reply whose status field decides success. The Context given to sendToken must implement
 * TokenCallback, because every path casts it and calls onTokenSent, including request errors and
 * exceptions. The result is true only when status is true, and in that case the token flag is also
 * saved through ApiConfig.
 */
package pelvolor.videobackgroundchanger.SplashExit.token;

import android.content.Context;
import android.util.Log;

import com.a.a.a.n;
import com.a.a.o;
import com.a.a.p;
import com.a.a.u;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pelvolor.videobackgroundchanger.SplashExit.parser.ApiConfig;

public class TokenSender {
    TokenCallback callback;
    public void sendToken(final Context context, final String token) {
        try {
            o requestQueue = com.a.a.a.o.a(context);
            String url = ApiConfig.baseUrl + "/GS/most_usefull_all_app";

            n stringRequest = new n(1, url, new p.b<String>() {
                @Override
                public void a(String response) {
                    try {
                        if (response != null) {
                            Log.e("token", response);
                            // A body that is not JSON throws here, and so does a missing status
                            // key; the catch then reports false.
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject != null) {
                                if (jsonObject.getBoolean("status")) {
                                    // Only success saves the token flag, so a failure leaves any
                                    // earlier saved value as it was.
                                    ApiConfig.saveBoolean(context, "token", true);
                                    callback = (TokenCallback) context;
                                    callback.onTokenSent(true);
                                } else {
                                    callback = (TokenCallback) context;
                                    callback.onTokenSent(false);
                                }
                            } else {
                                callback = (TokenCallback) context;
                                callback.onTokenSent(false);
                            }
                        } else {
                            callback = (TokenCallback) context;
                            callback.onTokenSent(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback = (TokenCallback) context;
                        callback.onTokenSent(false);
                    }
                }
            }, new p.a() {
                @Override
                public void a(u error) {
                    Log.e("VOLLEY", error.toString());
                    callback = (TokenCallback) context;
                    callback.onTokenSent(false);
                }
            }) {

                @Override
                protected Map<String, String> l() {
                    Map<String, String> params = new HashMap<>();
                    params.put("app_id", ApiConfig.appId);
                    params.put("device_token", token);

                    return params;
                }
            };

            requestQueue.a(stringRequest);
        } catch (Exception e) {
            // Failures while building or queuing the request report false at once.
            e.printStackTrace();
            callback = (TokenCallback) context;
            callback.onTokenSent(false);
        }
    }

    /**
     * Implemented by the Context passed to sendToken; the sent flag is true only when the server's
     * status is true.
     */
    public interface TokenCallback {
        void onTokenSent(boolean sent);
    }
}
