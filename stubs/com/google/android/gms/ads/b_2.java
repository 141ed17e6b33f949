/* Stand-in for AdMob's native ad loader: no ad ever loads, each load reports failure to the listener. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.c;

public class b_2 {
    private final com.google.android.gms.ads.a_2 listener;

    private b_2(com.google.android.gms.ads.a_2 listener) {
        this.listener = listener;
    }

    public void a(c_2 request) {
        // Fails at once, inside the call, with code 3, and the loaded callback never runs; AdMob
        // loads asynchronously.
        listener.a(3);
    }

    public static class a_2 {
        private com.google.android.gms.ads.a_2 listener;

        public a_2(Context context, String adUnitId) {
        }

        public a_2 a(com.google.android.gms.ads.formats.j.a_2 adLoaded) {
            return this;
        }

        public a_2 a(c options) {
            return this;
        }

        public a_2 a(com.google.android.gms.ads.a_2 listener) {
            this.listener = listener;
            return this;
        }

        public b_2 a() {
            return new b_2(listener);
        }
    }
}
