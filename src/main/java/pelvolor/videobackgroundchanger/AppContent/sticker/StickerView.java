/*
 * One matrix maps the bitmap to view coordinates and serves drawing, hit tests and touch edits
 * alike. A down event picks one action from where it lands. Moves then translate the matrix, or
 * rebuild it from a snapshot for rotate-scale. A release on the same control fires delete or
 * duplicate through the listener. The first placement waits until both a bitmap and a view size
 * exist.
 */
package pelvolor.videobackgroundchanger.AppContent.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bitmap sticker placed by its own matrix on a view that covers the whole layer. It starts
 * centred, scaled down to fit 80% of the view. In edit mode a frame shows controls on the
 * sticker's corners: top-left deletes, top-right duplicates, bottom-right scales and rotates.
 * Touches that hit neither the sticker nor a control are left to the views below.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onDeleteRequested();

        void onSelected(StickerView stickerView);

        void onDuplicateRequested(StickerView stickerView);
    }

    private static final int NONE = 0, MOVE = 1, ROTATE_SCALE = 2, DELETE = 3, DUPLICATE = 4;

    /**
     * Subclasses can turn this off to hide the top-right control and make it untouchable.
     */
    protected boolean showDuplicate = true;
    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /**
     * Snapshot taken when rotate-scale begins; each move rebuilds from it, so scale and angle
     * never compound.
     */
    private final Matrix startMatrix = new Matrix();
    /**
     * Once true, later size changes keep the user's placement.
     */
    private boolean placed, inEdit;
    private OperationListener listener;
    /**
     * Serves as both the drawn size of each control and its touch radius.
     */
    private final float controlRadius;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint controlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int action = NONE;
    private float lastX, lastY, centerX, centerY, startDistance, startAngle;

    public StickerView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        controlRadius = 14 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        letterPaint.setColor(Color.WHITE);
        letterPaint.setTextSize(16 * density);
        letterPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Without a size yet, placement is left to onSizeChanged. With a size, a new bitmap is
        // placed afresh and earlier edits are dropped.
        if (getWidth() > 0) {
            place();
        }
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    private void place() {
        if (bitmap == null) {
            return;
        }
        // Example: a 1000 x 800 view and a 2000 x 1000 bitmap give ratios 0.5 and 0.8, so the
        // scale is 0.4 and the sticker is 800 x 400 at (100, 200). A bitmap already within 80%
        // keeps scale 1 and is never enlarged.
        float scale = Math.min(1f, 0.8f * Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight()));
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!placed) {
            place();
        }
    }

    // Sticker corners in view coordinates: top-left, top-right, bottom-right, bottom-left.
    private float[] corners() {
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!inEdit) {
            return;
        }
        float[] p = corners();
        // The modulo wraps the last edge from bottom-left back to top-left, which closes the
        // frame.
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], framePaint);
        }
        drawControl(canvas, p[0], p[1], Color.RED, "x");
        if (showDuplicate) {
            drawControl(canvas, p[2], p[3], Color.BLUE, "+");
        }
        drawControl(canvas, p[4], p[5], Color.rgb(0, 150, 0), "R");
    }

    private void drawControl(Canvas canvas, float x, float y, int color, String letter) {
        controlPaint.setColor(color);
        canvas.drawCircle(x, y, controlRadius, controlPaint);
        // Ascent is negative and descent positive, so shifting by half their sum centres the glyph
        // vertically on the control.
        canvas.drawText(letter, x, y - (letterPaint.ascent() + letterPaint.descent()) / 2, letterPaint);
    }

    private boolean near(float x, float y, float cx, float cy) {
        return Math.hypot(x - cx, y - cy) <= controlRadius;
    }

    private int hitAction(float x, float y) {
        if (inEdit) {
            float[] p = corners();
            // Controls are tested first and only in edit mode, in the order delete, duplicate,
            // rotate-scale, so a control wins over the body beneath it.
            if (near(x, y, p[0], p[1])) return DELETE;
            if (showDuplicate && near(x, y, p[2], p[3])) return DUPLICATE;
            if (near(x, y, p[4], p[5])) return ROTATE_SCALE;
        }
        // The touch is mapped back into bitmap space, so the body test stays exact for a rotated
        // or scaled sticker.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        boolean inside = point[0] >= 0 && point[1] >= 0 && point[0] < bitmap.getWidth() && point[1] < bitmap.getHeight();
        return inside ? MOVE : NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                action = hitAction(x, y);
                if (action == NONE) {
                    // Declining the down event sends the rest of the gesture to the views below.
                    return false;
                }
                if (action == MOVE) {
                    listener.onSelected(this);
                } else if (action == ROTATE_SCALE) {
                    // The centre is fixed for the whole gesture, in view coordinates.
                    float[] center = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
                    matrix.mapPoints(center);
                    centerX = center[0];
                    centerY = center[1];
                    startMatrix.set(matrix);
                    startDistance = (float) Math.hypot(x - centerX, y - centerY);
                    startAngle = angle(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (action == MOVE) {
                    // Follows the finger by the distance moved since the previous event.
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (action == ROTATE_SCALE) {
                    // Example: a start distance of 100 and a current one of 150 give 1.5 times the
                    // snapshot. A finger moved from 0 to 90 degrees around the centre turns the
                    // sticker 90 degrees.
                    float scale = (float) Math.hypot(x - centerX, y - centerY) / startDistance;
                    matrix.set(startMatrix);
                    matrix.postScale(scale, scale, centerX, centerY);
                    matrix.postRotate(angle(x, y) - startAngle, centerX, centerY);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Delete and duplicate fire on release, while the finger is still on the control.
                float[] p = corners();
                if (action == DELETE && near(x, y, p[0], p[1])) {
                    listener.onDeleteRequested();
                } else if (action == DUPLICATE && near(x, y, p[2], p[3])) {
                    listener.onDuplicateRequested(this);
                }
                action = NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                action = NONE;
                break;
        }
        // These are stored on every event, including down, so the first move's delta starts at the
        // touch point.
        lastX = x;
        lastY = y;
        return true;
    }

    private float angle(float x, float y) {
        // Screen y grows downward, so increasing angles turn clockwise on screen.
        return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
    }
}
