/* Stand-in for AdMob's AdRequest: the named form of c_2. */
package com.google.android.gms.ads;

public class AdRequest extends c_2 {
    public static class Builder extends c_2.a_2 {
    }
}
