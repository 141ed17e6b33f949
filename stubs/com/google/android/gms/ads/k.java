/* Stand-in for AdMob's video options and their builder: carry nothing. */
package com.google.android.gms.ads;

public class k {
    public static class a_2 {
        public k a() {
            return new k();
        }
    }
}
