package pelvolor.videobackgroundchanger.AppContent.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The eraser. The bitmap is drawn unscaled and centred, so view point (x, y) is bitmap pixel
 * (x - left, y - top). Every mode that edits acts on the point offset px above the finger.
 * Modes: 0 zoom (no touch), 1 manual erase, 2 auto erase (flood fill), 4 restore, 5 overlay.
 */
public class MaskView extends View {

    private static final int MAX_UNDO = 10;

    private Bitmap original, bitmap;
    private Canvas bitmapCanvas;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint restorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ghostPaint = new Paint();
    private final ArrayList<Bitmap> undoStack = new ArrayList<>();
    private final ArrayList<Bitmap> redoStack = new ArrayList<>();
    private int mode, radius = 28, offset, threshold = 30;
    private boolean touchEnabled, touching;
    private float touchX, touchY, lastX, lastY;

    public MaskView(Context context) {
        super(context);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setStrokeCap(Paint.Cap.ROUND);
        restorePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        restorePaint.setStrokeCap(Paint.Cap.ROUND);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(3);
        markerPaint.setColor(Color.RED);
        ghostPaint.setAlpha(80);
    }

    public void setImageBitmap(Bitmap source) {
        original = source.copy(Bitmap.Config.ARGB_8888, false);
        restorePaint.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        setBitmap(source.copy(Bitmap.Config.ARGB_8888, true));
        undoStack.clear();
        redoStack.clear();
        invalidate();
    }

    private void setBitmap(Bitmap newBitmap) {
        bitmap = newBitmap;
        bitmapCanvas = new Canvas(newBitmap);
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setMODE(int mode) {
        this.mode = mode;
        touching = false;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void undo() {
        swap(undoStack, redoStack);
    }

    public void redo() {
        swap(redoStack, undoStack);
    }

    // Puts the current bitmap on "to" and makes the last snapshot of "from" current.
    private void swap(ArrayList<Bitmap> from, ArrayList<Bitmap> to) {
        if (from.isEmpty()) {
            return;
        }
        to.add(bitmap);
        setBitmap(from.remove(from.size() - 1));
        invalidate();
    }

    private void pushUndo() {
        undoStack.add(bitmap.copy(Bitmap.Config.ARGB_8888, true));
        if (undoStack.size() > MAX_UNDO) {
            undoStack.remove(0);
        }
        redoStack.clear();
    }

    /** The edited picture at the image's pixel size; erased pixels are transparent. */
    public Bitmap getFinalBitmap() {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    private int left() {
        return (getWidth() - bitmap.getWidth()) / 2;
    }

    private int top() {
        return (getHeight() - bitmap.getHeight()) / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || bitmap == null || (mode != 1 && mode != 2 && mode != 4)) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        float x = touchX - left();
        float y = touchY - offset - top();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pushUndo();
                if (mode == 2) {
                    floodErase((int) x, (int) y);
                } else {
                    stroke(x, y, x, y);
                    touching = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode != 2) {
                    stroke(lastX, lastY, x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    // Erases (manual) or paints the original back (restore) along a round brush of the radius.
    private void stroke(float x0, float y0, float x1, float y1) {
        Paint paint = mode == 4 ? restorePaint : clearPaint;
        paint.setStyle(Paint.Style.FILL);
        bitmapCanvas.drawCircle(x1, y1, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius * 2);
        bitmapCanvas.drawLine(x0, y0, x1, y1, paint);
    }

    // Clears the 4-connected area around (sx, sy) whose colour matches the seed pixel.
    private void floodErase(int sx, int sy) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (sx < 0 || sy < 0 || sx >= w || sy >= h) {
            return;
        }
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int seed = pixels[sy * w + sx];
        if (Color.alpha(seed) == 0) {
            return;
        }
        // Each pixel is cleared when pushed, so it is pushed at most once.
        int[] stack = new int[w * h];
        int size = 0;
        stack[size++] = sy * w + sx;
        pixels[sy * w + sx] = 0;
        while (size > 0) {
            int i = stack[--size];
            int x = i % w;
            if (x > 0) size = visit(pixels, stack, size, i - 1, seed);
            if (x < w - 1) size = visit(pixels, stack, size, i + 1, seed);
            if (i >= w) size = visit(pixels, stack, size, i - w, seed);
            if (i < w * (h - 1)) size = visit(pixels, stack, size, i + w, seed);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private int visit(int[] pixels, int[] stack, int size, int i, int seed) {
        if (matches(pixels[i], seed)) {
            pixels[i] = 0;
            stack[size++] = i;
        }
        return size;
    }

    // Threshold test: each of R, G and B differs from the seed by at most threshold; transparent never matches.
    private boolean matches(int color, int seed) {
        return Color.alpha(color) != 0
                && Math.abs(Color.red(color) - Color.red(seed)) <= threshold
                && Math.abs(Color.green(color) - Color.green(seed)) <= threshold
                && Math.abs(Color.blue(color) - Color.blue(seed)) <= threshold;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        if (mode == 4) {
            // Faint original underneath, so the restorable parts show.
            canvas.drawBitmap(original, left(), top(), ghostPaint);
        }
        canvas.drawBitmap(bitmap, left(), top(), null);
        if (touching) {
            canvas.drawCircle(touchX, touchY - offset, radius, markerPaint);
        }
    }
}
