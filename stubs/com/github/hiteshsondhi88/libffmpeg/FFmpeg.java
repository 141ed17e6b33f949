/* Stand-in for libffmpeg's FFmpeg: the same class as e, one shared instance. */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;

public class FFmpeg extends e {
    private static final FFmpeg instance = new FFmpeg();

    public static FFmpeg a(Context context) {
        return instance;
    }
}
