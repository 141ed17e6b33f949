/*
 * Forwards each received broadcast to the Context given at construction. A SplashActivity gets
 * onNetworkChanged, an ExitActivity gets refreshAppList, and any other context, or none, is
 * ignored.
 */
package pelvolor.videobackgroundchanger.SplashExit.parser;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.e;

import pelvolor.videobackgroundchanger.SplashExit.activities.ExitActivity;
import pelvolor.videobackgroundchanger.SplashExit.activities.SplashActivity;

public class NetworkChangeReceiver extends e {
    Context context;

    public NetworkChangeReceiver() {
    }

    public NetworkChangeReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Dispatch uses the stored field, not the context argument, so an instance built with the
        // no-argument constructor does nothing.
        if (this.context instanceof SplashActivity) {
            ((SplashActivity) this.context).onNetworkChanged();
        } else if (this.context instanceof ExitActivity) {
            ((ExitActivity) this.context).refreshAppList();
        }
    }
}
