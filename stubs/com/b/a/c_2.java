/* Stand-in for Glide: loads a file path or http(s) URL into an ImageView off the main thread. */
package com.b.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import com.b.a.g.e;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

public class c_2 {
    private String path;
    private e options = new e();

    public static c_2 a(Activity activity) {
        return new c_2();
    }

    public static c_2 b(Context context) {
        return new c_2();
    }

    public c_2 f() {
        return this;
    }

    public c_2 a(String path) {
        this.path = path;
        return this;
    }

    public c_2 a(e options) {
        this.options = options;
        return this;
    }

    /**
     * One thread per call, with no cache and no cancelling; Glide cancels an earlier load on the
     * same view.
     */
    public void a(ImageView view) {
        view.setImageResource(options.placeholder);
        new Thread(() -> {
            Bitmap bitmap = decode(path);
            if (bitmap != null) {
                new Handler(Looper.getMainLooper()).post(() -> view.setImageBitmap(bitmap));
            }
        }).start();
    }

    private static Bitmap decode(String path) {
        try (InputStream in = path.startsWith("http") ? new URL(path).openStream() : new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception ex) {
            return null;
        }
    }
}
