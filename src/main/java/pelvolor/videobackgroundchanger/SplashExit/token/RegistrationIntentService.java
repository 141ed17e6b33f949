/*
 * Background service that sends the app's package name as the device token through TokenSender. It
 * stops itself when TokenSender reports back, whatever the outcome. It implements TokenCallback
 * because TokenSender casts the passed context to that interface.
 */
package pelvolor.videobackgroundchanger.SplashExit.token;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class RegistrationIntentService extends IntentService implements TokenSender.TokenCallback{
    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            String packageName = getPackageName();
            sendToken(packageName);
            Log.e("rrb","onHandleIntent: "+packageName );
        } catch (Exception e) {
            // Only an exception thrown while starting the send records sentTokenToServer as false;
            // request outcomes never touch this flag.
            pref.edit().putBoolean("sentTokenToServer",false).apply();
        }
    }

    private void sendToken(final String token){
        TokenSender sender = new TokenSender();
        sender.sendToken(this,token);
    }

    @Override
    public void onTokenSent(boolean sent) {
        stopSelf();
    }
}
