package pelvolor.videobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import pelvolor.videobackgroundchanger.AppContent.Activities.CropImageActivity;
import pelvolor.videobackgroundchanger.AppContent.Activities.EraseImageActivity;
import pelvolor.videobackgroundchanger.AppContent.Activities.VideoEditorActivity;
import pelvolor.videobackgroundchanger.AppContent.Views.MaskView;
import pelvolor.videobackgroundchanger.AppContent.utils.BackgroundHolder;
import pelvolor.videobackgroundchanger.SplashExit.activities.SplashActivity;

/** Picking and cropping a photo, then erasing and saving it, driven through the screens' own buttons and touches. */
@RunWith(RobolectricTestRunner.class)
public class EditFlowTest extends AppTestSupport {
    // R.id.main_rel on Robolectric's default screen: a cut-out of this size is shown unscaled at (0, 0).
    private static final int W = 320, H = 260;
    private static final int WHITE = Color.WHITE, RED = Color.RED, BLUE = Color.BLUE, CLEAR = 0;

    private Activity screen;
    private MaskView eraser;
    private int offset = 200; // the eraser acts this far above the finger until the offset bar moves

    @Test
    public void pickedPhotoIsCroppedToTheChosenFrame() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Bitmap photo = picture(200, 100, WHITE, new Rect(60, 20, 100, 60), RED);
        File file = new File(splash.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        splash.findViewById(R.id.btnStart).performClick();
        IntentForResult pick = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(splash).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        screen = next(splash, CropImageActivity.class);

        // 1:1 frames the centred 100x100; turning left then right gives the photo back.
        clickAll(R.id.lll_1_1, R.id.buttonRotateLeft, R.id.buttonRotateRight, R.id.buttonDone);
        assertStarted(EraseImageActivity.class);
        assertTrue(Bitmap.createBitmap(photo, 50, 0, 100, 100).sameAs(BackgroundHolder.bitmap));

        // Turned left the photo is 100x200 with the red square at x 20..59, y 100..139;
        // 16:9 frames 100x56 from y 72.
        clickAll(R.id.lll_16_9, R.id.buttonRotateLeft, R.id.buttonDone);
        Bitmap cut = BackgroundHolder.bitmap;
        assertEquals("100x56", cut.getWidth() + "x" + cut.getHeight());
        assertEquals(RED, cut.getPixel(40, 40));
        assertEquals(WHITE, cut.getPixel(40, 20));
        assertEquals(WHITE, cut.getPixel(80, 40));

        // The erase screen shows it scaled 3.2 times to fit its 320x260 area.
        useEraser(next(screen, EraseImageActivity.class));
        Bitmap shown = eraser.getFinalBitmap();
        assertEquals("320x179", shown.getWidth() + "x" + shown.getHeight());
        assertEquals(RED, shown.getPixel(128, 128));
    }

    @Test
    public void eraseUndoRedoRestoreAndSaveTheTrimmedCutOut() throws Exception {
        Rect subject = new Rect(100, 80, 220, 180);
        Bitmap cutOut = picture(W, H, WHITE, subject, BLUE);
        openEraser(cutOut);

        clickAll(R.id.iv_Auto);
        tap(10, 10);
        assertEquals(CLEAR, pixel(300, 250));
        assertEquals(BLUE, pixel(150, 130));
        clickAndWait(R.id.iv_Undo);
        assertEquals(WHITE, pixel(300, 250));
        clickAndWait(R.id.iv_Redo);
        assertEquals(CLEAR, pixel(300, 250));

        // Manual, offset bar to 0: the stroke acts right under the finger, radius 28 (bar 18 + 10).
        clickAll(R.id.iv_Manual);
        setBar(R.id.offset_seekbar, 300);
        offset = 0;
        drag(140, 130, 180, 130);
        assertEquals(CLEAR, pixel(160, 130));
        assertEquals(CLEAR, pixel(160, 130 + 26));
        assertEquals(BLUE, pixel(160, 130 + 30));

        // Restore with radius 35 paints the original back over the whole stroke.
        clickAll(R.id.iv_Restore);
        setBar(R.id.radius_seekbar, 25);
        drag(140, 130, 180, 130);
        assertEquals(BLUE, pixel(160, 130));

        Bitmap saved = save();
        assertTrue(Bitmap.createBitmap(cutOut, subject.left, subject.top, subject.width(), subject.height()).sameAs(saved));
    }

    // --- rules the jobs rest on ---

    @Test
    public void saveTrimsToTheVisiblePixelsAndGivesNullWhenNoneAreLeft() throws Exception {
        // The documented example: visible pixels x 2..5, y 3..4 give 4x2 from (2, 3).
        openEraser(picture(W, H, WHITE, new Rect(2, 3, 6, 5), RED));
        clickAll(R.id.iv_Auto);
        tap(100, 100);
        Bitmap saved = save();
        assertEquals("4x2", saved.getWidth() + "x" + saved.getHeight());
        assertTrue(picture(4, 2, RED, new Rect(), 0).sameAs(saved));

        tap(3, 3);
        assertNull(save());
    }

    @Test
    public void autoEraseTakesColoursWithinTheThresholdOnly() throws Exception {
        int[] within = {Color.rgb(245, 245, 245)};
        int[] outside = {Color.rgb(244, 255, 255), Color.rgb(255, 244, 255), Color.rgb(255, 255, 244)};
        Bitmap cutOut = picture(W, H, WHITE, new Rect(), 0);
        cutOut.setPixel(50, 50, within[0]);
        for (int i = 0; i < outside.length; i++) {
            cutOut.setPixel(100 + 50 * i, 50, outside[i]);
        }
        openEraser(cutOut);
        clickAll(R.id.iv_Auto);
        setBar(R.id.threshold_seekbar, 0); // threshold 10
        tap(10, 10);
        assertEquals(CLEAR, pixel(50, 50));
        for (int i = 0; i < outside.length; i++) {
            assertEquals("pixel " + i, outside[i], pixel(100 + 50 * i, 50));
        }
    }

    @Test
    public void undoStepsBackOneTouchAtATime() throws Exception {
        openEraser(picture(W, H, WHITE, new Rect(W / 2, 0, W, H), BLUE));
        clickAll(R.id.iv_Auto);
        tap(10, 10);
        tap(300, 10);
        assertEquals(CLEAR, pixel(300, 10));
        clickAndWait(R.id.iv_Undo);
        assertEquals(CLEAR, pixel(10, 10));
        assertEquals(BLUE, pixel(300, 10));
        clickAndWait(R.id.iv_Undo);
        assertEquals(WHITE, pixel(10, 10));
        clickAndWait(R.id.iv_Redo);
        assertEquals(CLEAR, pixel(10, 10));
        assertEquals(BLUE, pixel(300, 10));
    }

    // --- helpers ---

    private static Bitmap picture(int w, int h, int ground, Rect block, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(ground);
        Paint paint = new Paint();
        paint.setColor(colour);
        canvas.drawRect(block, paint);
        return bitmap;
    }

    /** The erase screen as CropImageActivity's done leaves it; its setup runs in a post. */
    private void openEraser(Bitmap cutOut) {
        BackgroundHolder.bitmap = cutOut;
        useEraser(Robolectric.buildActivity(EraseImageActivity.class).setup().get());
    }

    private void useEraser(EraseImageActivity erase) {
        screen = erase;
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup main = screen.findViewById(R.id.main_rel);
        assertEquals(W + "x" + H, main.getWidth() + "x" + main.getHeight());
        eraser = (MaskView) main.getChildAt(main.getChildCount() - 1);
    }

    private void clickAll(int... ids) {
        for (int id : ids) {
            assertTrue(screen.findViewById(id).performClick());
        }
    }

    /** Undo and redo work behind a progress dialog that a worker thread closes. */
    private void clickAndWait(int id) throws Exception {
        clickAll(id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> !dialog.isShowing());
    }

    private void setBar(int id, int progress) {
        ((SeekBar) screen.findViewById(id)).setProgress(progress);
    }

    /** A finger drag whose erasing point goes from bitmap pixel (x0, y0) to (x1, y1). */
    private void drag(int x0, int y0, int x1, int y1) {
        touch(eraser, MotionEvent.ACTION_DOWN, x0, y0 + offset);
        touch(eraser, MotionEvent.ACTION_MOVE, x1, y1 + offset);
        touch(eraser, MotionEvent.ACTION_UP, x1, y1 + offset);
    }

    private void tap(int x, int y) {
        drag(x, y, x, y);
    }

    private int pixel(int x, int y) {
        return eraser.getFinalBitmap().getPixel(x, y);
    }

    private void assertStarted(Class<?> type) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    /** Save runs in an AsyncTask, then starts the editor for result 111; returns the handed-over cut-out. */
    private Bitmap save() throws Exception {
        clickAll(R.id.iv_save);
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(VideoEditorActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(111, started.requestCode);
        return BackgroundHolder.bitmap;
    }
}
