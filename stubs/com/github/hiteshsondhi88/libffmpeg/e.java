/* Stand-in for libffmpeg: runs Debian's ffmpeg (System property ffmpeg.path), callbacks on the main thread. */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.github.hiteshsondhi88.libffmpeg.a.a_2;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class e {
    private volatile boolean running;

    public static e a(Context context) {
        return FFmpeg.a(context);
    }

    private static String binary() {
        return System.getProperty("ffmpeg.path", "ffmpeg");
    }

    /**
     * Only checks that ffmpeg.path, or ffmpeg on the PATH, runs -version; the library instead
     * installs its bundled binary.
     */
    public void a(k handler) throws FFmpegNotSupportedException {
        try {
            Process process = new ProcessBuilder(binary(), "-version")
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (process.waitFor() != 0) {
                throw new Exception("exit " + process.exitValue());
            }
        } catch (Exception ex) {
            throw new FFmpegNotSupportedException("ffmpeg does not run: " + ex.getMessage());
        }
        handler.a();
        handler.d();
        handler.b();
    }

    public void a(String[] cmd, d handler) throws a_2 {
        if (running) {
            throw new a_2("ffmpeg command already running");
        }
        running = true;
        Handler main = new Handler(Looper.getMainLooper());
        // Puts -y before the caller's arguments, so outputs are overwritten without asking; the
        // library passes the command as given.
        List<String> args = new ArrayList<>(Arrays.asList(binary(), "-y"));
        args.addAll(Arrays.asList(cmd));
        main.post(handler::a);
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            boolean ok;
            try {
                Process process = new ProcessBuilder(args).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                process.getOutputStream().close();
                BufferedReader err = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                for (String line; (line = err.readLine()) != null; ) {
                    output.append(line).append('\n');
                    String progress = line;
                    main.post(() -> handler.b(progress));
                }
                ok = process.waitFor() == 0;
            } catch (Exception ex) {
                output.append(ex);
                ok = false;
            }
            boolean success = ok;
            main.post(() -> {
                running = false;
                if (success) {
                    handler.a(output.toString());
                } else {
                    handler.c(output.toString());
                }
                handler.b();
            });
        }).start();
    }
}
