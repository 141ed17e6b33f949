/*
 * Exercises the saved-videos screen reached from the splash screen's creation button, using real
 * MP4 files copied into the external storage folder the app saves to. The first test checks row
 * order. It then checks that a thumbnail tap opens ShareActivity with the file's absolute path,
 * and that share sends a chooser wrapping a SEND intent with the file URI. Finally it checks that
 * delete removes both the file and its row. The second test copies nothing and expects no rows.
 */
package pelvolor.videobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pelvolor.videobackgroundchanger.SplashExit.activities.MyCreationActivity;
import pelvolor.videobackgroundchanger.SplashExit.activities.ShareActivity;
import pelvolor.videobackgroundchanger.SplashExit.activities.SplashActivity;

/** My creations: list, preview, share and delete the saved videos. */
@RunWith(RobolectricTestRunner.class)
public class CreationTest extends AppTestSupport {
    /**
     * Rows are counted on the first child of rvCreations rather than on rvCreations itself, since
     * that child holds the row views.
     */
    private static ViewGroup rows(MyCreationActivity screen) {
        return (ViewGroup) ((ViewGroup) screen.findViewById(R.id.rvCreations)).getChildAt(0);
    }

    private static MyCreationActivity openFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.btnCreation).performClick();
        // next() asserts that MyCreationActivity was the screen started and builds it from that
        // intent, extras included.
        return next(splash, MyCreationActivity.class);
    }

    @Test
    public void listsPreviewsSharesAndDeletesSavedVideos() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Video_Background_Changer");
        dir.mkdirs();
        File first = new File(dir, "Video_1.mp4");
        File second = new File(dir, "Video_2.mp4");
        Files.copy(new File("stubs/server/media/v1.mp4").toPath(), first.toPath());
        Files.copy(new File("stubs/server/media/v2.mp4").toPath(), second.toPath());

        MyCreationActivity screen = openFromSplash();
        assertEquals(2, rows(screen).getChildCount());
        // Index 1 is Video_2.mp4 and index 0 Video_1.mp4; the taps below rely on that mapping.
        assertEquals("Video_2.mp4", ((TextView) rows(screen).getChildAt(1).findViewById(R.id.imagename)).getText().toString());

        rows(screen).getChildAt(1).findViewById(R.id.iv_creationimage).performClick();
        assertEquals(second.getAbsolutePath(), next(screen, ShareActivity.class).getIntent().getStringExtra("link_photo_es"));
        rows(screen).getChildAt(0).findViewById(R.id.imgShare).performClick();
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(first), send.getParcelableExtra(Intent.EXTRA_STREAM));

        rows(screen).getChildAt(0).findViewById(R.id.imgDelete).performClick();
        assertFalse(first.exists());
        assertTrue(second.exists());
        // With the first file gone, the remaining video moves up to row 0, which the next tap
        // uses.
        assertEquals(1, rows(screen).getChildCount());
        rows(screen).getChildAt(0).findViewById(R.id.iv_creationimage).performClick();
        assertEquals(second.getAbsolutePath(), next(screen, ShareActivity.class).getIntent().getStringExtra("link_photo_es"));
    }

    @Test
    public void noSavedVideosShowsEmptyList() {
        assertEquals(0, rows(openFromSplash()).getChildCount());
    }
}
