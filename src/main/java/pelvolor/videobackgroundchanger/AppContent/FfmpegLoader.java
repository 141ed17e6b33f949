/*
 * Keeps one FfmpegLoader and a static shared FFmpeg object, set up from a Context on the first
 * getInstance call. initFfmpeg stores the result of FFmpeg.a(ctx) in ffmpeg and passes it a k
 * whose four methods are empty. It catches FFmpegNotSupportedException and ignores it.
 */
package pelvolor.videobackgroundchanger.AppContent;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.github.hiteshsondhi88.libffmpeg.k;

public class FfmpegLoader
{
    public static FFmpeg ffmpeg;
    private static FfmpegLoader instance = null;


    /**
     * Only the first call creates the instance and runs initFfmpeg; later calls ignore ctx and
     * return the same object.
     */
    public static FfmpegLoader getInstance(Context ctx)
    {
        if (instance == null) {
            instance = new FfmpegLoader();
            initFfmpeg(ctx);
        }
        return instance;
    }

    /**
     * Reassigns the shared ffmpeg field each time it runs, and getInstance calls it once.
     */
    public static void initFfmpeg(Context ctx) {

        ffmpeg = FFmpeg.a(ctx);
        try {
            ffmpeg.a(new k() {
                public void a() {
                }
                public void b() {
                }
                public void c() {
                }
                public void d() {
                }
            });
        } catch (FFmpegNotSupportedException e) {
        }
    }

}
