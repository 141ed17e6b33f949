/* Stand-in for libffmpeg's execute handler. */
package com.github.hiteshsondhi88.libffmpeg;

public interface d {
    void a();

    void b(String progressLine);

    void a(String output);

    void c(String output);

    void b();
}
