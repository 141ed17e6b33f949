/* Stand-in for AdMob's native ad image holder (b.b_2 is one image). */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public class b {
    public abstract static class b_2 {
        public abstract Drawable a();
    }
}
