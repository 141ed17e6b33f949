/* Stand-in for AdMob's native ad type: never made, since no ad loads. */
package com.google.android.gms.ads.formats;

public class g {
}
