/*
 * Turns a string into a black bitmap sized to the text and hands it to StickerView, so the text
 * moves, scales and rotates like an image sticker.
 */
package pelvolor.videobackgroundchanger.AppContent.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A text sticker: the text is rendered to a bitmap and shown as a StickerView.
 */
public class OverlayView extends StickerView {

    public OverlayView(Context context) {
        super(context);
    }

    public void setText(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(40 * getResources().getDisplayMetrics().density);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // A width of at least 1 keeps empty text from asking createBitmap for a zero width, which
        // it rejects.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = (int) Math.ceil(metrics.descent - metrics.ascent);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Drawing at minus the ascent puts the baseline low enough that the tallest glyphs start
        // at the top row.
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        setImageBitmap(bitmap);
    }
}
