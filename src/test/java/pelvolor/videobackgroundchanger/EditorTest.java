/*
 * Drives the video editor, the add-text screen and the share screen through their own buttons and
 * touches under Robolectric, with HTTP sent through the proxy AppTestSupport sets up. openEditor
 * puts a green-square cut-out in BackgroundHolder, builds VideoEditorActivity and waits until the
 * cut-out is the first overlay child. Widgets without ids are found by walking the view tree and
 * matching button backgrounds. Export checks decode the written MP4 with an external ffmpeg
 * process and compare colours with a tolerance, because encoding shifts them.
 */
package pelvolor.videobackgroundchanger;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pelvolor.videobackgroundchanger.AppContent.Activities.AddTextActivity;
import pelvolor.videobackgroundchanger.AppContent.Activities.VideoEditorActivity;
import pelvolor.videobackgroundchanger.AppContent.Stickers.StickerView2;
import pelvolor.videobackgroundchanger.AppContent.Views.HorizontalListView;
import pelvolor.videobackgroundchanger.AppContent.sticker.StickerView;
import pelvolor.videobackgroundchanger.AppContent.utils.BackgroundHolder;
import pelvolor.videobackgroundchanger.SplashExit.activities.ShareActivity;

@RunWith(RobolectricTestRunner.class)
public class EditorTest extends AppTestSupport {
    /**
     * Side of the square cut-out bitmap in pixels; corner taps are computed from the sticker
     * view's size minus this.
     */
    private static final int CUT_OUT = 100;
    /**
     * Kept so a test can pause, stop and later restart the same editor, as happens while
     * AddTextActivity is on top.
     */
    private ActivityController<VideoEditorActivity> controller;

    @After
    public void restoreFfmpeg() {
        // A test that points ffmpeg.path at a missing file would otherwise leave it set for later
        // tests in the same JVM.
        System.clearProperty("ffmpeg.path");
    }

    @Test
    public void editorListsServerVideosAndExportsCutOutOverChosenVideo() throws Exception {
        VideoEditorActivity editor = openEditor();
        HorizontalListView videos = editor.findViewById(R.id.listview);
        // Thumbnails load asynchronously from the server, so the wait needs the centre colours of
        // rows 1 and 2 as well as the row count.
        waitFor(() -> videos.getChildCount() == 3 && pixel(thumbnail(videos, 1)) == Color.rgb(251, 0, 0)
                && pixel(thumbnail(videos, 2)) == Color.rgb(0, 1, 254));

        FrameLayout overlay = overlay(editor);
        StickerView cutOut = (StickerView) overlay.getChildAt(0);
        assertSame(cutOut, VideoEditorActivity.selectedSticker);
        // (width - 100) / 2 is the top-left corner of the centred cut-out, e.g. 100 in a 300-pixel
        // view; a tap there tries to delete it, which must be refused with a toast.
        tap(overlay, (cutOut.getWidth() - CUT_OUT) / 2f, (cutOut.getHeight() - CUT_OUT) / 2f);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Can not delete"));
        assertEquals(1, overlay.getChildCount());

        tapRow(videos, 2);
        VideoView video = views(editor.findViewById(R.id.ln1), VideoView.class).get(0);
        assertTrue(shadowOf(video).getVideoPath().endsWith("/media/v3.mp4"));

        button(editor, R.drawable.button_save_insert).performClick();
        // The storage-permission request is already on record; the export's start comes last.
        waitFor(() -> startedLast(editor).equals(ShareActivity.class.getName()));
        Intent share = shadowOf(editor).getNextStartedActivity();
        File external = Environment.getExternalStorageDirectory();
        // The cut-out is written to this PNG before the export uses it; the next test blocks this
        // path to make saving fail.
        assertTrue(new File(external, "temporary_new_cut_out_tai.png").length() > 0);
        File mp4 = new File(share.getStringExtra("link_photo_es"));
        assertEquals(new File(external, "Video_Background_Changer"), mp4.getParentFile());
        assertTrue(mp4.getName().endsWith(".mp4") && mp4.length() > 0);
        // The 640x480 frame: the chosen (blue) video around, the green cut-out in the middle.
        assertColour(Color.BLUE, frameColour(mp4, 8, 8));
        assertColour(Color.GREEN, frameColour(mp4, 320, 240));
    }

    @Test
    public void textButtonStylesTextWhichEditorAddsAsSticker() throws Exception {
        VideoEditorActivity editor = openEditor();
        button(editor, R.drawable.button_text_insert).performClick();
        // Pausing and stopping mirror the editor going to the background, so the restart below
        // lets it pick up the saved text image as a second overlay child.
        controller.pause().stop();
        AddTextActivity addText = next(editor, AddTextActivity.class);
        View root = addText.findViewById(R.id.root_layout);
        // The text preview is the first child of layout_view; each style change below is read back
        // from it.
        TextView preview = (TextView) ((ViewGroup) addText.findViewById(R.id.layout_view)).getChildAt(0);

        views(root, EditText.class).get(0).setText("Hello");
        assertEquals("Hello", preview.getText().toString());

        tapRow(addText.findViewById(R.id.listview), 1);
        Paint serifBold = new Paint();
        serifBold.setTextSize(preview.getTextSize());
        serifBold.setTypeface(Typeface.createFromAsset(addText.getAssets(), "fonts/font_ori_1.ttf"));
        // Measuring the same word with a Paint set to fonts/font_ori_1.ttf at the same size checks
        // that row 1 applied that font; 0.01 allows for float rounding.
        assertEquals(serifBold.measureText("Hello"), preview.getPaint().measureText("Hello"), 0.01f);

        button(addText, R.drawable.btn_color).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<SeekBar> rgb = views(picker.getWindow().getDecorView(), SeekBar.class);
        // The picker's first three SeekBars set red, green and blue; 0x11, 0x99 and 0x22 with full
        // alpha give 0xff119922.
        rgb.get(0).setProgress(0x11);
        rgb.get(1).setProgress(0x99);
        rgb.get(2).setProgress(0x22);
        press(picker, AlertDialog.BUTTON_POSITIVE);
        assertEquals(0xff119922, preview.getCurrentTextColor());

        button(addText, R.drawable.btn_gravity).performClick();
        // Pressing OK with no change must give right alignment, so that is the choice the gravity
        // dialog opens with.
        press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Gravity.RIGHT, preview.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        button(addText, R.drawable.btn_dont_green).performClick();
        // The done button writes the text image and finishes the screen; isFinishing marks the
        // point where the PNG can be read.
        waitFor(addText::isFinishing);
        Bitmap saved = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "temporary_new_cut_out_text_nova.png").getPath());
        // Scanning for the exact colour, not a fixed pixel, keeps the check independent of font
        // metrics and gravity.
        assertTrue("text drawn in the chosen colour", contains(saved, 0xff119922));

        controller.restart().start().resume();
        assertEquals(2, overlay(editor).getChildCount());
    }

    // A cut-out that can't be written, or a video that can't be downloaded, exports nothing; the download leaves the main thread free.
    @Test
    public void saveExportsNothingWhenCutOutOrVideoCannotBeHad() throws Exception {
        VideoEditorActivity editor = openEditor();
        File cutOutFile = new File(Environment.getExternalStorageDirectory(), "temporary_new_cut_out_tai.png");
        // A directory at the PNG's path makes writing the cut-out fail, which must end in a Saving
        // failed toast and no export.
        cutOutFile.mkdirs();
        // Counting toasts instead of reading the latest lets the wait tell a new toast from an
        // older one with the same text.
        int toasts = ShadowToast.shownToastCount();
        button(editor, R.drawable.button_save_insert).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Saving failed", ShadowToast.getTextOfLatestToast());
        cutOutFile.delete();

        String proxyPort = System.getProperty("http.proxyPort");
        // This socket accepts the download's connection but never answers, holding it until the
        // latch is released or 20 seconds pass.
        ServerSocket silent = new ServerSocket(0);
        AtomicBoolean asked = new AtomicBoolean();
        CountDownLatch answer = new CountDownLatch(1);
        Thread holder = new Thread(() -> {
            try (Socket socket = silent.accept()) {
                asked.set(true);
                answer.await(20, TimeUnit.SECONDS);
                silent.close();
            } catch (Exception ignored) {
            }
        });
        holder.start();
        try {
            // Pointing the proxy here sends the video download to the silent socket; finally puts
            // the real port back even if an assertion fails.
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            button(editor, R.drawable.button_save_insert).performClick();
            waitFor(asked::get);
            // Had the download run on the main looper, waitFor's idle would have blocked until the
            // holder gave up and closed the socket, so an open socket shows it runs elsewhere.
            assertFalse("main thread waited for the download", silent.isClosed());
            // Releasing the latch lets the holder drop the connection, which fails the download
            // and brings the second toast.
            answer.countDown();
            waitFor(() -> ShadowToast.shownToastCount() > toasts + 1);
        } finally {
            // Counting down again frees the holder when the try block fails early; a countDown on
            // a latch already at zero does nothing.
            answer.countDown();
            System.setProperty("http.proxyPort", proxyPort);
        }
        assertEquals("Saving failed", ShadowToast.getTextOfLatestToast());
        assertNotEquals(ShareActivity.class.getName(), startedLast(editor));
    }

    // The camera's photo becomes a sticker on the canvas; share sends the saved canvas, and a canvas that can't be written sends nothing.
    @Test
    public void addTextPhotoBecomesStickerAndShareSendsSavedCanvas() throws Exception {
        AddTextActivity addText = Robolectric.buildActivity(AddTextActivity.class).setup().get();
        // Clears starts made during setup so the camera intent is the next one read.
        shadowOf(addText).clearNextStartedActivities();
        List<Button> top = buttons(addText, R.drawable.button_brush);
        // Exactly three buttons share this background; index 1 opens the camera and index 2
        // shares.
        assertEquals(3, top.size());
        tapOn(top.get(1));
        Intent camera = shadowOf(addText).getNextStartedActivity();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // The test writes a 200x100 JPEG to the output URI's path itself and returns RESULT_OK
        // with null data, so the screen must load the photo from that path.
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra("output")).getPath())) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(addText).receiveResult(camera, Activity.RESULT_OK, null);
        ViewGroup canvas = addText.findViewById(R.id.layout_view);
        assertTrue(canvas.getChildAt(canvas.getChildCount() - 1) instanceof StickerView2);

        tapOn(top.get(2));
        // Share runs off the main thread, so the test polls until a start is recorded.
        waitFor(() -> shadowOf(addText).peekNextStartedActivity() != null);
        Intent send = shadowOf(addText).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        File saved = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(saved.length() > 0);

        saved.delete();
        // A directory at the saved file's path makes the next write fail; the screen must then
        // finish without starting any share intent.
        saved.mkdirs();
        tapOn(top.get(2));
        waitFor(addText::isFinishing);
        assertNull(shadowOf(addText).getNextStartedActivity());
    }

    @Test
    public void shareScreenPlaysAndSharesTheVideo() throws Exception {
        File mp4 = new File(Environment.getExternalStorageDirectory(), "Video_Background_Changer/Video_1.mp4");
        mp4.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/media/v1.mp4").toPath(), mp4.toPath());
        Intent start = new Intent().putExtra("link_photo_es", mp4.getPath());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, start).setup().get();
        assertEquals(mp4.getPath(), shadowOf((VideoView) share.findViewById(R.id.videoView)).getVideoPath());

        share.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(mp4), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void withoutFfmpegEditorSaysDeviceNotSupportedAndOkClosesIt() {
        // A missing ffmpeg binary makes the editor report the device as unsupported as it is
        // created.
        System.setProperty("ffmpeg.path", "/nonexistent/ffmpeg");
        VideoEditorActivity editor = Robolectric.buildActivity(VideoEditorActivity.class).setup().get();
        String title = editor.getString(R.string.device_not_supported);
        AlertDialog notSupported = null;
        // Every shown dialog is searched by title, since the latest dialog need not be this one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                notSupported = (AlertDialog) dialog;
            }
        }
        assertNotNull(notSupported);
        press(notSupported, AlertDialog.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
    }

    // The sticker list adds the asset of the tapped row; added stickers duplicate and delete.
    @Test
    public void stickerListAddsTappedAssetWhoseCopyDeletes() throws Exception {
        VideoEditorActivity editor = openEditor();
        button(editor, R.drawable.button_sticker_insert).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.listview).getVisibility());
        // Row 5 must add Sticker/sticker_5.png; the check compares that asset's (64, 64) pixel
        // with the centre of the drawn sticker.
        tapRow(editor.findViewById(R.id.listSticker), 5);

        FrameLayout overlay = overlay(editor);
        assertEquals(2, overlay.getChildCount());
        StickerView added = (StickerView) overlay.getChildAt(1);
        assertSame(added, VideoEditorActivity.selectedSticker);
        Bitmap asset;
        try (InputStream in = editor.getAssets().open("Sticker/sticker_5.png")) {
            asset = BitmapFactory.decodeStream(in);
        }
        Bitmap shot = Bitmap.createBitmap(added.getWidth(), added.getHeight(), Bitmap.Config.ARGB_8888);
        added.draw(new Canvas(shot));
        assertEquals(asset.getPixel(64, 64), shot.getPixel(added.getWidth() / 2, added.getHeight() / 2));

        // left and top are the asset's top-left corner inside the centred sticker view; a tap at
        // its top-right corner duplicates the sticker, one at its top-left corner deletes.
        float left = (added.getWidth() - asset.getWidth()) / 2f, top = (added.getHeight() - asset.getHeight()) / 2f;
        tap(overlay, left + asset.getWidth(), top);
        assertEquals(3, overlay.getChildCount());
        tap(overlay, left, top);
        // The delete tap removes the copy at index 2, so the original stays child 1.
        assertEquals(2, overlay.getChildCount());
        assertSame(added, overlay.getChildAt(1));
    }

    /** Opens the editor as the erase screen's save does: a green square cut out of a transparent 100x100. */
    private VideoEditorActivity openEditor() throws Exception {
        Bitmap cutOut = Bitmap.createBitmap(CUT_OUT, CUT_OUT, Bitmap.Config.ARGB_8888);
        Paint green = new Paint();
        green.setColor(Color.GREEN);
        // Pixels outside 20..80 stay transparent, since a new ARGB_8888 bitmap starts all zero.
        new Canvas(cutOut).drawRect(20, 20, 80, 80, green);
        BackgroundHolder.bitmap = cutOut;
        controller = Robolectric.buildActivity(VideoEditorActivity.class).setup();
        VideoEditorActivity editor = controller.get();
        waitFor(() -> overlay(editor).getChildCount() == 1);
        // Advancing the clock five seconds runs posts the editor delayed at start before any test
        // touches it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        return editor;
    }

    private static FrameLayout overlay(Activity editor) {
        // views returns FrameLayouts under ln1 depth-first, ln1 itself included if it is one; the
        // second is taken as the sticker overlay.
        return views(editor.findViewById(R.id.ln1), FrameLayout.class).get(1);
    }

    private static Button button(Activity activity, int background) {
        List<Button> found = buttons(activity, background);
        assertFalse("no button with background " + background, found.isEmpty());
        return found.get(0);
    }

    private static List<Button> buttons(Activity activity, int background) {
        List<Button> found = new ArrayList<>();
        for (Button button : views(activity.getWindow().getDecorView(), Button.class)) {
            Drawable drawable = button.getBackground();
            // getCreatedFromResId is the shadow's record of the drawable resource, so buttons
            // without ids are told apart by their image; buttons with no background are skipped.
            if (drawable != null && shadowOf(drawable).getCreatedFromResId() == background) {
                found.add(button);
            }
        }
        return found;
    }

    /**
     * Pre-order walk: the root first, then each child's subtree in child order, which the
     * index-based lookups above depend on.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private static String startedLast(Activity activity) {
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        // An empty string stands for nothing pending or an intent without an explicit component,
        // so callers can call equals without a null check.
        return intent == null || intent.getComponent() == null ? "" : intent.getComponent().getClassName();
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the middle of the view where it shows in its window. */
    private static void tapOn(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The location is in window coordinates, so the tap goes to the root view, which
        // dispatches it down to whatever lies there.
        tap(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** Dialog buttons answer through the dialog's handler. */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the middle of a row of a horizontal list once it is laid out. */
    private static void tapRow(HorizontalListView list, int position) throws Exception {
        waitFor(() -> list.getChildCount() > position);
        View row = list.getChildAt(position);
        // getLeft is in content coordinates, so scrollX is subtracted to touch the row where it is
        // drawn; y is the list's vertical middle.
        tap(list, row.getLeft() + row.getWidth() / 2f - list.getScrollX(), list.getHeight() / 2f);
    }

    private static ImageView thumbnail(HorizontalListView list, int position) {
        return list.getChildAt(position).findViewById(R.id.imageFrame);
    }

    private static int pixel(ImageView view) {
        Drawable drawable = view.getDrawable();
        // 0 matches no expected colour, so waitFor keeps polling while a thumbnail is still empty
        // or not yet a bitmap.
        if (!(drawable instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static boolean contains(Bitmap bitmap, int colour) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The colour of the first frame at (x, y), decoded by Debian's ffmpeg. */
    private static int frameColour(File video, int x, int y) throws Exception {
        // crop=2:2:x:y keeps a 2x2 patch at (x, y), written to stdout as rgb24, three bytes per
        // pixel; stderr is discarded.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-i", video.getPath(), "-vf", "crop=2:2:" + x + ":" + y,
                "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").redirectError(ProcessBuilder.Redirect.DISCARD).start();
        byte[] rgb = ffmpeg.getInputStream().readAllBytes();
        // Reading stdout fully before waitFor keeps ffmpeg from blocking on a full pipe; exit code
        // 0 means the frame decoded.
        assertEquals(0, ffmpeg.waitFor());
        // Only the first pixel is used; & 0xff turns Java's signed bytes into 0..255.
        return Color.rgb(rgb[0] & 0xff, rgb[1] & 0xff, rgb[2] & 0xff);
    }

    private static void assertColour(int expected, int actual) {
        // Sum of channel differences, passing under 60: expected blue against (10, 20, 230) gives
        // 10 + 20 + 25 = 55.
        int distance = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(String.format("expected #%06x, got #%06x", expected & 0xffffff, actual & 0xffffff), distance < 60);
    }
}
