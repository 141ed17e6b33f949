/* Stand-in for libffmpeg's not-supported exception: the same exception as a.b. */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

import com.github.hiteshsondhi88.libffmpeg.a.b;

public class FFmpegNotSupportedException extends b {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
