/* Stand-in for Volley's request queue: hands on to com.android.volley. */
package com.a.a;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class o {
    private final RequestQueue queue;

    public o(RequestQueue queue) {
        this.queue = queue;
    }

    public void a(Request<?> request) {
        queue.add(request);
    }
}
