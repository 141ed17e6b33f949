/* Stand-in for AdMob's unified native ad: its asset getters; never made, since no ad loads. */
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class j {
    public abstract String a();

    public abstract List<b.b_2> b();

    public abstract String c();

    public abstract b.b_2 d();

    public abstract String e();

    public abstract String f();

    public abstract Double g();

    public abstract String h();

    public abstract String i();

    public abstract com.google.android.gms.ads.j j();

    public interface a_2 {
        void a(j ad);
    }
}
