/* Stand-in for AdMob's video controller: no video content. */
package com.google.android.gms.ads;

public class j {
    public void a(a_2 callbacks) {
    }

    public boolean b() {
        return false;
    }

    public abstract static class a_2 {
        public void d() {
        }
    }
}
