/* Stand-in for libffmpeg's load-binary handler: start, finish, failure, success. */
package com.github.hiteshsondhi88.libffmpeg;

public class k {
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
