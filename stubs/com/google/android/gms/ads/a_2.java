/* Stand-in for AdMob's ad listener: every callback does nothing. */
package com.google.android.gms.ads;

public abstract class a_2 {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
