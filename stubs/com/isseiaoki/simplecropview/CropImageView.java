/* Stand-in for SimpleCropView's CropImageView: the bitmap (fit centre) under a crop frame kept in bitmap pixels. */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    public enum CropMode {
        FREE(0, 0), FIT_IMAGE(0, 0), SQUARE(1, 1), RATIO_3_4(3, 4), RATIO_4_3(4, 3), RATIO_9_16(9, 16), RATIO_16_9(16, 9);

        final int w, h;

        CropMode(int w, int h) {
            this.w = w;
            this.h = h;
        }
    }

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    private final Rect frame = new Rect(), start = new Rect();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handle;
    private Bitmap source;
    private boolean free = true;
    private int ratioW, ratioH, corner;
    private float scale, offX, offY, downX, downY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        handle = 24 * getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(handle / 8);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        source = bitmap;
        resetFrame();
    }

    /** FREE and FIT_IMAGE frame the whole image; only FREE lets the corners resize it. */
    public void setCropMode(CropMode mode) {
        free = mode == CropMode.FREE;
        ratio(mode.w, mode.h);
    }

    /** Custom ratio x:y. */
    public void a(int x, int y) {
        free = false;
        ratio(x, y);
    }

    /** Turns the image; the frame starts anew for the current mode. */
    public void a(RotateDegrees degrees) {
        Matrix m = new Matrix();
        m.postRotate(degrees.degrees);
        setImageBitmap(Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, false));
    }

    public Bitmap getCroppedBitmap() {
        return Bitmap.createBitmap(source, frame.left, frame.top, frame.width(), frame.height());
    }

    private void ratio(int w, int h) {
        ratioW = w;
        ratioH = h;
        resetFrame();
    }

    /** The largest frame of the ratio (sides rounded down), centred; no ratio: the whole image. */
    private void resetFrame() {
        if (source == null) {
            return;
        }
        int w = source.getWidth(), h = source.getHeight(), fw = w, fh = h;
        if (ratioW > 0 && w * ratioH > h * ratioW) {
            fw = h * ratioW / ratioH;
        } else if (ratioW > 0) {
            fh = w * ratioH / ratioW;
        }
        frame.set((w - fw) / 2, (h - fh) / 2, (w - fw) / 2 + fw, (h - fh) / 2 + fh);
        invalidate();
    }

    private void fit() {
        int cw = getWidth() - getPaddingLeft() - getPaddingRight(), ch = getHeight() - getPaddingTop() - getPaddingBottom();
        scale = Math.min(cw / (float) source.getWidth(), ch / (float) source.getHeight());
        offX = getPaddingLeft() + (cw - source.getWidth() * scale) / 2;
        offY = getPaddingTop() + (ch - source.getHeight() * scale) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (source == null) {
            return;
        }
        fit();
        RectF r = new RectF(offX + frame.left * scale, offY + frame.top * scale, offX + frame.right * scale, offY + frame.bottom * scale);
        canvas.save();
        canvas.clipOutRect(r);
        canvas.drawColor(0x88000000);
        canvas.restore();
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(r, paint);
        paint.setStyle(Paint.Style.FILL);
        // Handles appear only in FREE here, while SimpleCropView by default shows them in every
        // mode and resizes fixed-ratio frames keeping their ratio.
        for (int i = 0; free && i < 4; i++) {
            canvas.drawCircle((i & 1) == 0 ? r.left : r.right, (i & 2) == 0 ? r.top : r.bottom, handle / 3, paint);
        }
    }

    /** A drag inside the frame moves it within the image; in FREE a drag at a corner moves that corner. */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        fit();
        float x = (e.getX() - offX) / scale, y = (e.getY() - offY) / scale;
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = x;
            downY = y;
            start.set(frame);
            corner = -1;
            for (int i = 0; free && i < 4; i++) {
                float cx = (i & 1) == 0 ? frame.left : frame.right, cy = (i & 2) == 0 ? frame.top : frame.bottom;
                if (Math.hypot(x - cx, y - cy) * scale < handle) {
                    corner = i;
                }
            }
            return corner >= 0 || frame.contains((int) x, (int) y);
        }
        if (e.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return true;
        }
        int dx = Math.round(x - downX), dy = Math.round(y - downY), w = source.getWidth(), h = source.getHeight();
        if (corner < 0) {
            frame.set(start);
            frame.offset(clamp(dx, -start.left, w - start.right), clamp(dy, -start.top, h - start.bottom));
        } else {
            if ((corner & 1) == 0) {
                frame.left = clamp(start.left + dx, 0, start.right - 1);
            } else {
                frame.right = clamp(start.right + dx, start.left + 1, w);
            }
            if ((corner & 2) == 0) {
                frame.top = clamp(start.top + dy, 0, start.bottom - 1);
            } else {
                frame.bottom = clamp(start.bottom + dy, start.top + 1, h);
            }
        }
        invalidate();
        return true;
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }
}
