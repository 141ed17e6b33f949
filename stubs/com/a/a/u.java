/* Stand-in for VolleyError: wraps the real com.android.volley error. */
package com.a.a;

public class u extends Exception {
    public u(Throwable cause) {
        super(cause);
    }
}
