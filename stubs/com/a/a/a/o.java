/* Stand-in for Volley's toolbox: a new request queue from com.android.volley. */
package com.a.a.a;

import android.content.Context;
import com.android.volley.toolbox.Volley;

public class o {
    public static com.a.a.o a(Context context) {
        return new com.a.a.o(Volley.newRequestQueue(context));
    }
}
