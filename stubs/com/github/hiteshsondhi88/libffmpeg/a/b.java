/* Stand-in for libffmpeg's not-supported exception (also named exceptions.FFmpegNotSupportedException). */
package com.github.hiteshsondhi88.libffmpeg.a;

public class b extends Exception {
    public b(String message) {
        super(message);
    }
}
