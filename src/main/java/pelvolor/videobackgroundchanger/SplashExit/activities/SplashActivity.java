/*
 * Connectivity decides where the app grid comes from, and every connectivity broadcast while the
 * screen is resumed loads it again. A picked image is passed on through the shared
 * BackgroundHolder.bitmap before cropping opens. Back goes through the exit screen's result
 * instead of closing directly.
 */
package pelvolor.videobackgroundchanger.SplashExit.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.c;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

import pelvolor.videobackgroundchanger.AppContent.Activities.CropImageActivity;
import pelvolor.videobackgroundchanger.AppContent.utils.BackgroundHolder;
import pelvolor.videobackgroundchanger.R;
import pelvolor.videobackgroundchanger.SplashExit.adapter.AppListAdapter;
import pelvolor.videobackgroundchanger.SplashExit.model.AppItem;
import pelvolor.videobackgroundchanger.SplashExit.parser.ApiConfig;
import pelvolor.videobackgroundchanger.SplashExit.parser.AppListLoader;
import pelvolor.videobackgroundchanger.SplashExit.parser.NetworkChangeReceiver;
import pelvolor.videobackgroundchanger.SplashExit.parser.PrefsHelper;
import pelvolor.videobackgroundchanger.SplashExit.token.RegistrationIntentService;

/**
 * Launcher: lists the server's apps (the cached splash_json when they can't be fetched), starts the
 * editing flow from a picked photo and opens the creations, privacy and exit screens.
 */
public class SplashActivity extends c implements AppListLoader.AppListListener {
    /**
     * These request codes tell the two results apart in onActivityResult.
     */
    private static final int PICK_IMAGE = 1;
    private static final int EXIT = 1020;
    private GridView appGrid;
    private AppListLoader appLoader;
    private NetworkChangeReceiver networkReceiver;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);
        appLoader = new AppListLoader();
        appGrid = (GridView) findViewById(R.id.gvApps);
        // The registration service starts on every launch until the token flag in the app-named
        // preferences becomes true.
        if (!getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).getBoolean("token", false)) {
            startService(new Intent(this, RegistrationIntentService.class));
        }
        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picked image comes back in onActivityResult under PICK_IMAGE.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
            }
        });
        findViewById(R.id.btnCreation).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(SplashActivity.this, MyCreationActivity.class));
            }
        });
        findViewById(R.id.txtPrivacy).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The privacy screen opens only with both a connection and a privacy link;
                // otherwise a toast is shown.
                if (ApiConfig.isNetworkAvailable(SplashActivity.this) && ApiConfig.privacyLink != null) {
                    startActivity(new Intent(SplashActivity.this, WebActivity.class));
                } else {
                    Toast.makeText(SplashActivity.this, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        loadApps();
    }

    private void loadApps() {
        if (ApiConfig.isNetworkAvailable(this)) {
            // The list arrives later through onAppsLoaded, where null falls back to the cache.
            appLoader.fetchApps(this, ApiConfig.splashAppsUrl, false);
        } else {
            showCachedApps();
        }
    }

    private void showCachedApps() {
        String pref = PrefsHelper.getInstance(this).getPref("splash_json");
        // With nothing cached, the grid is left as it is.
        if (TextUtils.isEmpty(pref)) {
            return;
        }
        try {
            // The cached text must be a JSON object with a data array. A parse failure is printed
            // and the grid is left unchanged, as it is for a null parse result.
            ArrayList<AppItem> apps = appLoader.parseApps(new JSONObject(pref).getJSONArray("data"));
            if (apps != null) {
                showApps(apps);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showApps(final ArrayList<AppItem> apps) {
        appGrid.setAdapter(new AppListAdapter(this, apps, false));
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Each cell opens its app link with a view intent. If no app can handle it, a
                    // toast is shown instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apps.get(i).getAppLink())));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SplashActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void onAppsLoaded(ArrayList<AppItem> apps, boolean fromExit) {
        // Null means the fetch gave nothing, so the cached list is shown.
        if (apps == null) {
            showCachedApps();
        } else {
            showApps(apps);
        }
    }

    public void onNetworkChanged() {
        loadApps();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == EXIT) {
            finish();
        } else if (requestCode == PICK_IMAGE && data != null && data.getData() != null) {
            try {
                // The picked image is decoded once into the shared holder that the crop screen
                // reads. If it cannot be opened, a toast is shown and the user stays here.
                InputStream in = getContentResolver().openInputStream(data.getData());
                BackgroundHolder.bitmap = BitmapFactory.decodeStream(in);
                in.close();
                startActivity(new Intent(this, CropImageActivity.class));
            } catch (IOException e) {
                Toast.makeText(this, "Can not open this image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void onBackPressed() {
        // The exit screen decides, and an OK result from it finishes this activity.
        startActivityForResult(new Intent(this, ExitActivity.class), EXIT);
    }

    protected void onResume() {
        super.onResume();
        // A new receiver is registered on each resume and unregistered in onPause, so connectivity
        // changes reload the apps only while the screen is in front.
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }
}
