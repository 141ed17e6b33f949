/*
 * Robolectric tests that build SplashActivity and ExitActivity against the stub server and check
 * what they show and start: the app grid, the Play Store and privacy links, one-time token
 * registration, the fallback when the server or the network is gone, and the exit panel with its
 * result sent back to the splash. The @Before method resets the static ApiConfig.privacyLink,
 * which a successful server fetch fills. It also remembers the live network, so setOnline can
 * switch connectivity off and on within a test.
 */
package pelvolor.videobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pelvolor.videobackgroundchanger.SplashExit.activities.ExitActivity;
import pelvolor.videobackgroundchanger.SplashExit.activities.SplashActivity;
import pelvolor.videobackgroundchanger.SplashExit.activities.WebActivity;
import pelvolor.videobackgroundchanger.SplashExit.parser.ApiConfig;
import pelvolor.videobackgroundchanger.SplashExit.token.RegistrationIntentService;
import server.StubServer;

/** The splash and the exit screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest extends AppTestSupport {
    private Context app;
    /**
     * The active network as Robolectric reports it at setup; setOnline(true) puts this same object
     * back.
     */
    private NetworkInfo network;

    @Before
    public void connectivity() {
        app = RuntimeEnvironment.getApplication();
        ApiConfig.privacyLink = null;
        network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // The system's sticky connectivity broadcast, which every registered receiver gets at once.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void setOnline(boolean online) {
        // A null active network is how the app sees being offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online ? network : null);
    }

    /**
     * Returns the grid only after its adapter is set and exactly four rows exist, the number of
     * apps the tests expect from the stub server. It is used for both the splash grid and the exit
     * screen list.
     */
    private static GridView loadedGrid(Activity activity, int id) throws Exception {
        GridView grid = activity.findViewById(id);
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 4);
        return grid;
    }

    @Test
    public void startListsServerApps() throws Exception {
        // setup() takes the activity through create, start and resume.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        GridView grid = loadedGrid(splash, R.id.gvApps);
        assertEquals("App One", ((TextView) grid.getChildAt(0).findViewById(R.id.txtname)).getText().toString());

        View root = splash.getWindow().getDecorView();
        // Renders the laid-out window into a PNG under target for inspection; nothing is asserted
        // on it.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/splash.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Position 1 is the second app, so its Play Store link ends in example.app2.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("https://play.google.com/store/apps/details?id=example.app2", shadowOf(splash).getNextStartedActivity().getDataString());
        splash.findViewById(R.id.txtPrivacy).performClick();
        WebActivity web = next(splash, WebActivity.class);
        // The WebView is the first child of the activity's content frame.
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://apps.example/privacy", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void tokenIsSentOnceAndSaved() throws Exception {
        // The counter is static on the stub server, so it is zeroed before counting this test's
        // posts.
        StubServer.tokenPosts = 0;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent service = shadowOf(splash).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run started services itself, so the test builds the service from
        // the captured intent and calls onStart.
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().get().onStart(service, 1);
        // Registration is done once the app's preferences, named after app_name, hold token=true.
        waitFor(() -> app.getSharedPreferences(app.getString(R.string.app_name), 0).getBoolean("token", false));
        assertEquals(1, StubServer.tokenPosts);

        // The saved flag is still there, so a second launch starts no service.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedService());
    }

    @Test
    public void unreachableServerShowsCachedListAndNetworkChangeRefreshes() throws Exception {
        // A first successful load, before the server is cut off.
        loadedGrid(Robolectric.buildActivity(SplashActivity.class).setup().get(), R.id.gvApps);
        String port = System.getProperty("http.proxyPort");
        // Sends HTTP through a proxy on port 1, so the server cannot be reached.
        System.setProperty("http.proxyPort", "1");
        try {
            ApiConfig.privacyLink = null;
            loadedGrid(Robolectric.buildActivity(SplashActivity.class).setup().get(), R.id.gvApps);
            // privacyLink stays null, so the four rows were filled without a server reply.
            assertNull(ApiConfig.privacyLink);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // With no network at all, the grid is still filled.
        setOnline(false);
        SplashActivity offline = Robolectric.buildActivity(SplashActivity.class).setup().get();
        loadedGrid(offline, R.id.gvApps);
        setOnline(true);
        // Going back online and broadcasting the change makes the app fetch again, which sets
        // privacyLink.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> ApiConfig.privacyLink != null);
    }

    @Test
    public void exitScreenFromBack() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Back on the splash starts ExitActivity for a result.
        splash.onBackPressed();
        // The start is peeked, not taken, so next() can still pick it up; the intent is kept so
        // the result can be sent back at the end.
        Intent exitIntent = shadowOf(splash).peekNextStartedActivityForResult().intent;
        ExitActivity exit = next(splash, ExitActivity.class);
        loadedGrid(exit, R.id.rvApplist);
        View panel = exit.findViewById(R.id.exit_dialog);
        // Back on the exit screen opens the panel; No closes it again.
        exit.onBackPressed();
        assertEquals(View.VISIBLE, panel.getVisibility());
        exit.findViewById(R.id.btnNo).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        // Rate opens the store page of this app's own package.
        exit.findViewById(R.id.btnRate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=pelvolor.videobackgroundchanger", shadowOf(exit).getNextStartedActivity().getDataString());
        exit.findViewById(R.id.llPrivacy).performClick();
        next(exit, WebActivity.class);

        // Yes shows a thanks dialog; tapping its exit_dialog view sets RESULT_OK and finishes the
        // exit screen.
        exit.findViewById(R.id.btnYes).performClick();
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        thanks.findViewById(R.id.exit_dialog).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        assertTrue(exit.isFinishing());
        // Handing that result to the splash makes it finish too.
        shadowOf(splash).receiveResult(exitIntent, Activity.RESULT_OK, null);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void exitPanelSlidesUpWithNoApps() {
        // Offline, the exit screen has no apps and shows its panel at once, without a back press.
        setOnline(false);
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        assertEquals(View.VISIBLE, exit.findViewById(R.id.exit_dialog).getVisibility());
        // privacyLink is still null from connectivity(), and tapping privacy starts nothing.
        exit.findViewById(R.id.llPrivacy).performClick();
        assertNull(shadowOf(exit).getNextStartedActivity());
    }
}
