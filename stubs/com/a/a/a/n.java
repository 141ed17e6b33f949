/* Stand-in for Volley's string request: a com.android.volley StringRequest, form fields from l(). */
package com.a.a.a;

import com.a.a.p;
import com.a.a.u;
import com.android.volley.toolbox.StringRequest;
import java.util.Map;

public class n extends StringRequest {
    public n(int method, String url, p.b<String> listener, p.a errorListener) {
        super(method, url, listener::a, e -> errorListener.a(new u(e)));
    }

    protected Map<String, String> l() {
        return null;
    }

    @Override
    protected Map<String, String> getParams() {
        return l();
    }
}
