/* Stand-in for AdMob's interstitial ad: no ad ever loads, each load reports failure and b() shows nothing. */
package com.google.android.gms.ads;

import android.content.Context;

public class h {
    private a_2 listener;

    public h(Context context) {
    }

    public void a(String adUnitId) {
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void a(c_2 request) {
        listener.a(3);
    }

    public boolean a() {
        return false;
    }

    public void b() {
    }
}
