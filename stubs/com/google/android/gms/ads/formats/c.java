/* Stand-in for AdMob's native ad options and their builder: carry nothing. */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.k;

public class c {
    public static class a_2 {
        public a_2 a(k videoOptions) {
            return this;
        }

        public c a() {
            return new c();
        }
    }
}
