/* Stand-in for Volley's Response listeners. */
package com.a.a;

public class p {
    public interface b<T> {
        void a(T response);
    }

    public interface a {
        void a(u error);
    }

    public interface a_2 extends a {
    }
}
