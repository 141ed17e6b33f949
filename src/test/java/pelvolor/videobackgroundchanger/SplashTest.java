package pelvolor.videobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pelvolor.videobackgroundchanger.SplashExit.activities.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends AppTestSupport {
    @Test
    public void startListsServerApps() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final GridView grid = splash.findViewById(R.id.gvApps);
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 4);
        assertEquals("App One", ((TextView) grid.getChildAt(0).findViewById(R.id.txtname)).getText().toString());

        View root = splash.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/splash.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
