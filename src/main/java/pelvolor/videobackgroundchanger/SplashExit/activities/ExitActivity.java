/*
 * Runs a full-screen exit screen: onCreate wires the buttons, builds a hidden exit dialog with a
 * native ad slot and requests a full-screen ad held in interstitialAd. The yes button shows that
 * ad when it is ready, and the listener's c callback then opens the dialog; otherwise the dialog
 * opens directly. The dialog's exit button sets RESULT_OK and finishes. A grid of promoted apps is
 * filled from a remote fetch through AppListLoader, which answers in onAppsLoaded, or from JSON
 * cached by PrefsHelper, and refreshAppList picks between them by connectivity. A
 * NetworkChangeReceiver is registered in onResume and unregistered in onPause.
 */
package pelvolor.videobackgroundchanger.SplashExit.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.c;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.g;
import com.google.android.gms.ads.formats.j;
import com.google.android.gms.ads.h;
import com.google.android.gms.ads.k;

import java.util.ArrayList;

import pelvolor.videobackgroundchanger.R;
import pelvolor.videobackgroundchanger.SplashExit.adapter.AppListAdapter;
import pelvolor.videobackgroundchanger.SplashExit.model.AppItem;
import pelvolor.videobackgroundchanger.SplashExit.parser.ApiConfig;
import pelvolor.videobackgroundchanger.SplashExit.parser.AppListLoader;
import pelvolor.videobackgroundchanger.SplashExit.parser.NetworkChangeReceiver;
import pelvolor.videobackgroundchanger.SplashExit.parser.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends c implements AppListLoader.AppListListener {
    private AppListAdapter adapter;
    private NetworkChangeReceiver networkReceiver;
    private TextView no;
    public g nativeAd;
    private TextView yes;
    private TextView home;
    private TextView btnRate;
    private AppListLoader appLoader;
    private LinearLayout privacy;
    private PrefsHelper jsonStore;
    private View adSection;
    /**
     * Built once in showExitDialog during onCreate. The yes button and the ad listener both show
     * it, so it must exist before either can fire.
     */
    private Dialog dialog;
    private GridView appGrid;
    /**
     * Null until loadInterstitialAd runs. requestInterstitial and showInterstitialOrDialog check
     * for null, so calling them earlier skips the ad instead of crashing.
     */
    private h interstitialAd;

    RelativeLayout exitLayout;
    /**
     * Creates the ad object, sets its unit id from the interstitial_full_screen string and
     * attaches a listener. It sends no request, which is left to requestInterstitial.
     */
    private void loadInterstitialAd(Context context) {
        this.interstitialAd = new h(context);
        this.interstitialAd.a(context.getResources().getString(R.string.interstitial_full_screen));
        this.interstitialAd.a(new com.google.android.gms.ads.a_2() {
            public void a() {
                super.a();
            }

            public void a(int i) {
                super.a(i);
            }

            public void b() {
                super.b();
            }

            // In the ad path the dialog is opened here rather than by showInterstitialOrDialog,
            // which shows it directly only when no ad is ready.
            public void c() {
                super.c();
                ExitActivity.this.dialog.show();
            }

            public void d() {
                super.d();
            }

        });
    }

    /**
     * Requests a native ad for the admob_native unit. On load the ad is inflated into
     * ad_unit_admob_exit, filled by populateNativeAdView and placed as the only child of
     * linearLayout.
     */
    private void loadNativeAd(final LinearLayout linearLayout) {
        b_2.a_2 builder = new b_2.a_2(this, getString(R.string.admob_native));
        builder.a(new j.a_2() {
            public void a(j unifiedNativeAd) {
                UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) ExitActivity.this.getLayoutInflater().inflate(R.layout.ad_unit_admob_exit, null);
                ExitActivity.this.populateNativeAdView(unifiedNativeAd, unifiedNativeAdView);
                // adSection is assigned in showExitDialog before loadNativeAd runs, so it is set in
                // these callbacks. It is shown on load and hidden on failure.
                ExitActivity.this.adSection.setVisibility(View.VISIBLE);
                // Removing earlier children keeps a single ad view in the container if the load
                // callback runs more than once.
                linearLayout.removeAllViews();
                linearLayout.addView(unifiedNativeAdView);
            }
        });
        k videoOptions = new k.a_2().a();
        // Attaches the video options built on the line above to the native ad request.
        builder.a(new com.google.android.gms.ads.formats.c.a_2().a(videoOptions).a());
        builder.a(new com.google.android.gms.ads.a_2() {
            public void a() {
                super.a();
                ExitActivity.this.adSection.setVisibility(View.VISIBLE);
            }

            // On failure the whole ad section is hidden, so the dialog shows no empty slot.
            public void a(int i) {
                ExitActivity.this.adSection.setVisibility(View.GONE);
            }
        }).a().a(new c_2.a_2().a());
    }

    /**
     * Binds each asset of the loaded ad to its view. Absent optional assets are hidden, so no
     * blank text or image is left.
     */
    private void populateNativeAdView(j unifiedNativeAd, UnifiedNativeAdView unifiedNativeAdView) {
        com.google.android.gms.ads.j videoController = unifiedNativeAd.j();
        videoController.a(new com.google.android.gms.ads.j.a_2() {
            public void d() {
                super.d();
            }
        });
        MediaView mediaView = unifiedNativeAdView.findViewById(R.id.ad_media);
        ImageView imageView = unifiedNativeAdView.findViewById(R.id.ad_image);
        // When videoController.b() is true, the MediaView is registered and the ImageView hidden.
        // Otherwise the first entry of the ad's image list is drawn, so that list must be
        // non-empty on this path.
        if (videoController.b()) {
            unifiedNativeAdView.setMediaView(mediaView);
            imageView.setVisibility(View.GONE);
        } else {
            unifiedNativeAdView.setImageView(imageView);
            mediaView.setVisibility(View.GONE);
            imageView.setImageDrawable(((com.google.android.gms.ads.formats.b.b_2) unifiedNativeAd.b().get(0)).a());
        }
        unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.ad_headline));
        unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.ad_body));
        unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.ad_call_to_action));
        unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.ad_app_icon));
        unifiedNativeAdView.setPriceView(unifiedNativeAdView.findViewById(R.id.ad_price));
        unifiedNativeAdView.setStarRatingView(unifiedNativeAdView.findViewById(R.id.ad_stars));
        unifiedNativeAdView.setStoreView(unifiedNativeAdView.findViewById(R.id.ad_store));
        unifiedNativeAdView.setAdvertiserView(unifiedNativeAdView.findViewById(R.id.ad_advertiser));
        ((TextView) unifiedNativeAdView.getHeadlineView()).setText(unifiedNativeAd.a());
        ((TextView) unifiedNativeAdView.getBodyView()).setText(unifiedNativeAd.c());
        ((Button) unifiedNativeAdView.getCallToActionView()).setText(unifiedNativeAd.e());
        // A missing icon is set to GONE, while missing price, store, rating and advertiser below
        // are set to INVISIBLE and keep their layout space.
        if (unifiedNativeAd.d() == null) {
            unifiedNativeAdView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(unifiedNativeAd.d().a());
            unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
        }
        if (unifiedNativeAd.i() == null) {
            unifiedNativeAdView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            unifiedNativeAdView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) unifiedNativeAdView.getPriceView()).setText(unifiedNativeAd.i());
        }
        if (unifiedNativeAd.h() == null) {
            unifiedNativeAdView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            unifiedNativeAdView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) unifiedNativeAdView.getStoreView()).setText(unifiedNativeAd.h());
        }
        if (unifiedNativeAd.g() == null) {
            unifiedNativeAdView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) unifiedNativeAdView.getStarRatingView()).setRating(unifiedNativeAd.g().floatValue());
            unifiedNativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (unifiedNativeAd.f() == null) {
            unifiedNativeAdView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) unifiedNativeAdView.getAdvertiserView()).setText(unifiedNativeAd.f());
            unifiedNativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        unifiedNativeAdView.setNativeAd(unifiedNativeAd);
    }

    /**
     * Makes the grid visible and gives it a new adapter over arrayList. When the list is empty,
     * the exit panel also slides up.
     */
    private void showAppList(final ArrayList<AppItem> arrayList) {
        this.appGrid.setVisibility(View.VISIBLE);
        if (arrayList.size() <= 0) {
            exitLayout.setVisibility(View.VISIBLE);
            exitLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_bottom_slide));
        }
        this.adapter = new AppListAdapter(this, arrayList, false);
        this.appGrid.setAdapter(adapter);

        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Without a connection only a toast is shown and no intent is sent.
                if (ApiConfig.isNetworkAvailable(ExitActivity.this)) {
                    // Opens the item's app link with a VIEW intent. ActivityNotFoundException
                    // means nothing can handle the link, and it yields a toast instead of a crash.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(arrayList.get(i).getAppLink()));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ExitActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Looks up the grid, exit panel, buttons and privacy row and sets their listeners. The grid
     * starts GONE until showAppList makes it visible.
     */
    private void initViews() {
        appGrid = (GridView) findViewById(R.id.rvApplist);
        appGrid.setVisibility(View.GONE);

        exitLayout=(RelativeLayout)findViewById(R.id.exit_dialog);
        exitLayout.setSelected(true);

        no = (TextView) findViewById(R.id.btnNo);
        yes = (TextView) findViewById(R.id.btnYes);
        home = (TextView) findViewById(R.id.btnHome);
        btnRate = (TextView) findViewById(R.id.btnRate);

        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's own store page by package name. NEW_TASK with CLEAR_TASK starts
                // it in a fresh task.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                Intent rateMe = new Intent(Intent.ACTION_VIEW, uri);
                rateMe.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                try {
                    startActivity(rateMe);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                showInterstitialOrDialog();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Slides the panel down only when it is visible, so taps on an already hidden
                // panel replay no animation.
                if (exitLayout.getVisibility() == View.VISIBLE) {
                    exitLayout.setAnimation(AnimationUtils.loadAnimation(ExitActivity.this, R.anim.anim_bottom_slide_down));
                    exitLayout.setVisibility(View.GONE);
                }
            }
        });
        ((ShimmerFrameLayout) findViewById(R.id.shimmer_view_container)).a();
        ((ShimmerFrameLayout) findViewById(R.id.shimmer_privacy)).a();
        this.privacy = (LinearLayout) findViewById(R.id.llPrivacy);
        this.privacy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // WebActivity opens only when the device is online and ApiConfig.privacyLink is
                // set. Either failure gives the same connection toast.
                if (ApiConfig.isNetworkAvailable(ExitActivity.this) && ApiConfig.privacyLink != null) {
                    startActivity(new Intent(ExitActivity.this, WebActivity.class));
                } else {
                    Toast.makeText(ExitActivity.this, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Results arrive asynchronously through onAppsLoaded, since this activity is passed as the
     * listener.
     */
    private void fetchRemoteApps() {
        this.appLoader.fetchApps(this, ApiConfig.exitAppsUrl, true);
    }

    /**
     * Reads the JSON saved under exit_json. A missing or empty pref slides the exit panel up. A
     * pref like {"data":[]} or one that fails to parse returns without showing anything, and a
     * non-empty data array is parsed and shown.
     */
    private void loadCachedApps() {
        String pref = this.jsonStore.getPref("exit_json");
        if (!TextUtils.isEmpty(pref)) {
            try {
                JSONArray jsonArray = new JSONObject(pref).getJSONArray("data");
                if (jsonArray.length() != 0) {
                    showAppList(this.appLoader.parseApps(jsonArray));
                    return;
                }
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
        exitLayout.setVisibility(View.VISIBLE);
        exitLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_bottom_slide));
    }

    /**
     * Sends an ad request only if loadInterstitialAd has already created the ad object, so
     * onCreate must call them in that order.
     */
    private void requestInterstitial() {
        if (this.interstitialAd != null) {
            this.interstitialAd.a(new c_2.a_2().a());
        }
    }

    /**
     * With no ad object, or when interstitialAd.a() is false, the dialog is shown at once.
     * Otherwise interstitialAd.b() is called and the dialog waits for the listener's c callback.
     */
    private void showInterstitialOrDialog() {
        if (this.interstitialAd == null || !this.interstitialAd.a()) {
            this.dialog.show();
            return;
        }
        this.interstitialAd.b();
    }

    /**
     * Builds the dialog but does not show it. It is shown later by showInterstitialOrDialog or the
     * ad listener.
     */
    public void showExitDialog(Context context, g nativeAd) {
        // Theme_Translucent with FEATURE_NO_TITLE, set before setContentView. Because the dialog
        // is not cancelable, back does not close it. Only the exit button does, and it returns
        // RESULT_OK and finishes.
        this.dialog = new Dialog(context, android.R.style.Theme_Translucent);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(R.layout.thankyou2);
        this.dialog.setCancelable(false);
        this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
            }
        });
        ((TextView) this.dialog.findViewById(R.id.send_feedback)).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                // Tries the market: link first and falls back to the https store page when no
                // activity handles that scheme.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
        String appName = String.format(getString(R.string.app_name));
        ((TextView) this.dialog.findViewById(R.id.exit_msg)).setText(appName);

        TextView button = (TextView) this.dialog.findViewById(R.id.exit_dialog);
        button.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                dialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        });
        LinearLayout backgroundLayout = (LinearLayout) this.dialog.findViewById(R.id.ll_bg);
        LinearLayout adLayout = (LinearLayout) this.dialog.findViewById(R.id.llAd);
        // The background is chosen from connectivity at build time only and is not changed if the
        // network state changes later.
        backgroundLayout.setBackgroundResource(ApiConfig.isNetworkAvailable(context) ? R.drawable.a_shape_exit2 : R.drawable.a_shape_exit3);
        this.adSection = this.dialog.findViewById(R.id.view1);
        loadNativeAd(adLayout);
    }

    /**
     * Replaces null or empty input with fresh empty lists, then stores the result in
     * ApiConfig.exitApps and ApiConfig.loadedApps before showing it. An empty result therefore
     * also slides the exit panel up through showAppList.
     */
    public void onAppsLoaded(ArrayList<AppItem> apps, boolean fromExit) {
        ArrayList<AppItem> loadedApps;
        if (apps == null || apps.size() <= 0) {
            ApiConfig.exitApps = new ArrayList<>();
            loadedApps = new ArrayList<>();
        } else {
            ApiConfig.exitApps = apps;
            loadedApps = ApiConfig.exitApps;
        }
        ApiConfig.loadedApps = loadedApps;
        showAppList(ApiConfig.exitApps);
    }

    /**
     * When online, any list already in ApiConfig.exitApps is shown at once and a fresh fetch later
     * replaces it through onAppsLoaded. When offline, the cached JSON is used. ApiConfig.exitApps
     * must be non-null here.
     */
    public void refreshAppList() {
        if (ApiConfig.isNetworkAvailable(this)) {
            if (ApiConfig.exitApps.size() > 0) {
                showAppList(ApiConfig.exitApps);
            }
            fetchRemoteApps();
            return;
        }
        loadCachedApps();
    }

    /**
     * A RESULT_OK answer to request 1020 closes this screen as well.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1020) {
            finish();
        }
    }

    /**
     * Back only reopens the exit panel when it is hidden. When the panel is visible, back does
     * nothing because super is not called, so leaving goes through the dialog or the home button.
     */
    public void onBackPressed() {
        if (exitLayout.getVisibility() == View.GONE) {
            exitLayout.setVisibility(View.VISIBLE);
            exitLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_bottom_slide));
            return;
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The no-title feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_exit);
        this.appLoader = new AppListLoader();
        this.jsonStore = PrefsHelper.getInstance(this);
        initViews();
        showExitDialog(this, this.nativeAd);
        // loadInterstitialAd must come before requestInterstitial, whose null check would
        // otherwise skip the request.
        loadInterstitialAd(this);
        requestInterstitial();
    }

    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Each resume creates a new receiver, and each
        // pause unregisters the current one.
        unregisterReceiver(this.networkReceiver);
    }

    protected void onResume() {
        super.onResume();
        this.networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(this.networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }
}
