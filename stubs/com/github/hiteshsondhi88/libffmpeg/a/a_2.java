/* Stand-in for libffmpeg's command-already-running exception. */
package com.github.hiteshsondhi88.libffmpeg.a;

public class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}
