/* Stand-in for AdMob's AdListener: the named form of a_2. */
package com.google.android.gms.ads;

public abstract class AdListener extends a_2 {
}
