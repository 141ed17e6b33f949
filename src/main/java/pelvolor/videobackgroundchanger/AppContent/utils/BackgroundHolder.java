package pelvolor.videobackgroundchanger.AppContent.utils;

import android.graphics.Bitmap;

/**
 * Hands the picture from screen to screen: crop, erase and the video editor all read and write
 * {@link #bitmap}.
 */
public class BackgroundHolder {

    public static Bitmap bitmap;

    /** Scales source up or down so it fits inside width x height with its aspect ratio kept. */
    public static Bitmap scaleBitmap(Bitmap source, int width, int height) {
        float scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
        int newWidth = Math.max(1, Math.round(source.getWidth() * scale));
        int newHeight = Math.max(1, Math.round(source.getHeight() * scale));
        return Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
    }
}
