/* Stand-in for Glide's request options: only the placeholder is used. */
package com.b.a.g;

public class e {
    public int placeholder;

    public e e() {
        return this;
    }

    public e a(int placeholderResId) {
        placeholder = placeholderResId;
        return this;
    }
}
