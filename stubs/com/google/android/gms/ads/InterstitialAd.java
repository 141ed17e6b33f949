/* Stand-in for AdMob's InterstitialAd: the named form of h. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd extends h {
    public InterstitialAd(Context context) {
        super(context);
    }
}
