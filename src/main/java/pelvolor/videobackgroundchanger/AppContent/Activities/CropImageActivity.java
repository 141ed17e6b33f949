/*
 * Lets the user crop the shared bitmap in BackgroundHolder.bitmap before it goes on to erasing.
 * onCreate makes the window full-screen, prepares and requests an interstitial ad, then calls
 * bindViews. bindViews loads the bitmap into the CropImageView in FREE mode and routes every ratio
 * option and toolbar button to onClick. Each ratio option first clears all highlights through
 * resetSelection and then tints its own icon and label, so exactly one option is shown as
 * selected. Pressing done writes the cropped bitmap back into BackgroundHolder.bitmap, starts
 * EraseImageActivity, which reads that field, and then tries to show the ad.
 */
package pelvolor.videobackgroundchanger.AppContent.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.isseiaoki.simplecropview.CropImageView;

import pelvolor.videobackgroundchanger.AppContent.utils.BackgroundHolder;
import pelvolor.videobackgroundchanger.R;

/**
 * One onClick handler serves every button and ratio option, and it picks the action by the clicked
 * view's id.
 */
public class CropImageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The icon, layout and text fields form three parallel sets of nine, one entry per crop
     * option, matched by the same suffix (for example ratio34Icon, ratio34Layout and ratio34Text).
     */
    private ImageView freeIcon, ratio11Icon, ratio34Icon, ratio43Icon, ratio46Icon, ratio64Icon, ratio916Icon, ratio169Icon,originalIcon;
    private LinearLayout freeLayout, ratio11Layout, ratio34Layout, ratio43Layout, ratio46Layout, ratio64Layout, ratio916Layout, ratio169Layout,originalLayout;
    private CropImageView cropImageView;
    private TextView freeText, ratio11Text, ratio34Text, ratio43Text, ratio46Text, ratio64Text, ratio916Text, ratio169Text,originalText;
    /**
     * Created in initAds; loadAd and showAd both do nothing while this is still null.
     */
    private InterstitialAd interstitialAd;



    /**
     * Builds the interstitial with the ad unit id from the string resource and attaches a
     * listener. Only the c callback adds behaviour: after its superclass handling it calls loadAd
     * to request another ad. The other callbacks only defer to the superclass.
     */
    private void initAds(Context context){
        interstitialAd = new InterstitialAd(context);
        interstitialAd.a(context.getResources().getString(R.string.interstitial_full_screen));

        interstitialAd.a(new AdListener() {
            @Override
            public void a() {
                super.a();
            }

            @Override
            public void a(int i) {
                super.a(i);
            }

            @Override
            public void b() {
                super.b();
            }

            @Override
            public void c() {
                super.c();
                loadAd();

            }

            @Override
            public void d() {
                super.d();
            }
        });
    }

    /**
     * The order matters here: the window feature and flags go before setContentView, the ad is
     * created before loadAd uses it, and views are bound only after the layout is inflated.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires requestWindowFeature to be called before setContentView adds content,
        // or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_crop_image);

        initAds(this);
        loadAd();
        bindViews();
    }

    /**
     * Must run after setContentView, since every lookup searches the inflated layout.
     * BackgroundHolder.bitmap must already hold the image from the previous screen. The ids follow
     * a pattern: lll_ ids are the clickable containers, ll_ ids are their icons and tv_ ids are
     * their labels.
     */
    private void bindViews(){
        cropImageView = findViewById(R.id.cropImageView);
        cropImageView.setImageBitmap(BackgroundHolder.bitmap);
        // FREE is the starting mode, which is why the free option is highlighted below.
        cropImageView.setCropMode(CropImageView.CropMode.FREE);

        freeLayout = findViewById(R.id.lll_free);
        freeLayout.setOnClickListener(this);
        originalLayout = findViewById(R.id.lll_Original);
        originalLayout.setOnClickListener(this);
        ratio11Layout = findViewById(R.id.lll_1_1);
        ratio11Layout.setOnClickListener(this);
        ratio34Layout = findViewById(R.id.lll_3_4);
        ratio34Layout.setOnClickListener(this);
        ratio43Layout = findViewById(R.id.lll_4_3);
        ratio43Layout.setOnClickListener(this);
        ratio46Layout = findViewById(R.id.lll_4_6);
        ratio46Layout.setOnClickListener(this);
        ratio64Layout = findViewById(R.id.lll_6_4);
        ratio64Layout.setOnClickListener(this);
        ratio916Layout = findViewById(R.id.lll_9_16);
        ratio916Layout.setOnClickListener(this);
        ratio169Layout = findViewById(R.id.lll_16_9);
        ratio169Layout.setOnClickListener(this);

        freeIcon = findViewById(R.id.ll_free);
        originalIcon = findViewById(R.id.ll_Original);
        ratio11Icon = findViewById(R.id.ll_1_1);
        ratio34Icon = findViewById(R.id.ll_3_4);
        ratio43Icon = findViewById(R.id.ll_4_3);
        ratio46Icon = findViewById(R.id.ll_4_6);
        ratio64Icon = findViewById(R.id.ll_6_4);
        ratio916Icon = findViewById(R.id.ll_9_16);
        ratio169Icon = findViewById(R.id.ll_16_9);

        freeText = findViewById(R.id.tv_free);
        originalText = findViewById(R.id.tv_Original);
        ratio11Text = findViewById(R.id.tv_1_1);
        ratio34Text = findViewById(R.id.tv_3_4);
        ratio43Text = findViewById(R.id.tv_4_3);
        ratio46Text = findViewById(R.id.tv_4_6);
        ratio64Text = findViewById(R.id.tv_6_4);
        ratio916Text = findViewById(R.id.tv_9_16);
        ratio169Text = findViewById(R.id.tv_16_9);

        // resetSelection whitens every label and clears every tint, so the free option must be
        // tinted after it to match the FREE crop mode.
        resetSelection();

        freeIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
        freeText.setTextColor(getResources().getColor(R.color.colorAccent));


        // These four toolbar buttons share the same onClick dispatch as the ratio options.
        findViewById(R.id.buttonclose).setOnClickListener(this);
        findViewById(R.id.buttonRotateLeft).setOnClickListener(this);
        findViewById(R.id.buttonRotateRight).setOnClickListener(this);
        findViewById(R.id.buttonDone).setOnClickListener(this);
    }

    /**
     * Restores every option to its unselected look: no tint on the icon and a white label. Every
     * option branch in onClick calls this before it highlights its own pair.
     */
    private void resetSelection(){
        freeIcon.setColorFilter(null);
        originalIcon.setColorFilter(null);
        ratio11Icon.setColorFilter(null);
        ratio34Icon.setColorFilter(null);
        ratio43Icon.setColorFilter(null);
        ratio46Icon.setColorFilter(null);
        ratio64Icon.setColorFilter(null);
        ratio916Icon.setColorFilter(null);
        ratio169Icon.setColorFilter(null);

        freeText.setTextColor(getResources().getColor(R.color.white));
        originalText.setTextColor(getResources().getColor(R.color.white));
        ratio11Text.setTextColor(getResources().getColor(R.color.white));
        ratio34Text.setTextColor(getResources().getColor(R.color.white));
        ratio43Text.setTextColor(getResources().getColor(R.color.white));
        ratio46Text.setTextColor(getResources().getColor(R.color.white));
        ratio64Text.setTextColor(getResources().getColor(R.color.white));
        ratio916Text.setTextColor(getResources().getColor(R.color.white));
        ratio169Text.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Requests a new ad. The null check covers calls made before initAds has created the
     * interstitial.
     */
    private void loadAd(){
        if (interstitialAd != null)
        interstitialAd.a(new AdRequest.Builder().a());
    }

    /**
     * Calls b only when a returns true; in every other case, including a null interstitial, this
     * does nothing.
     */
    private void showAd(){
        if (interstitialAd != null){
            if (interstitialAd.a()){
                interstitialAd.b();
            }
        }
    }

    /**
     * Ids that match no case fall through the switch with no effect.
     */
    public void onClick(View view) {
        switch (view.getId()) {


            case R.id.buttonRotateLeft:
                // The left and right buttons differ only in the enum they pass: ROTATE_M90D or
                // ROTATE_90D.
                cropImageView.a(CropImageView.RotateDegrees.ROTATE_M90D);
                break;
            case R.id.buttonRotateRight:
                cropImageView.a(CropImageView.RotateDegrees.ROTATE_90D);
                break;
            case R.id.buttonDone:
                // The crop is stored before the next activity starts, so that EraseImageActivity
                // finds the cropped image rather than the uncropped one.
                BackgroundHolder.bitmap = cropImageView.getCroppedBitmap( );

                                    startActivity(new Intent(CropImageActivity.this, EraseImageActivity.class));
                                    // Runs after startActivity has been called, so any ad appears
                                    // while the erase screen is opening.
                                    showAd();
                break;
            case R.id.buttonclose:
                onBackPressed();
                break;
            case R.id.lll_free:
                resetSelection();
                freeIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                freeText.setTextColor(getResources().getColor(R.color.colorAccent));
                cropImageView.setCropMode(CropImageView.CropMode.FREE);
                break;

            case R.id.lll_Original:
                resetSelection();
                originalIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                originalText.setTextColor(getResources().getColor(R.color.colorAccent));
                // The Original option maps to FIT_IMAGE instead of a fixed ratio.
                cropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                break;

            case R.id.lll_1_1:
                resetSelection();
                ratio11Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                ratio11Text.setTextColor(getResources().getColor(R.color.colorAccent));
                // The 1:1 option uses the SQUARE mode.
                cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                break;
            case R.id.lll_3_4:
                resetSelection();
                ratio34Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                ratio34Text.setTextColor(getResources().getColor(R.color.colorAccent));
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                break;
            case R.id.lll_4_3:
                resetSelection();
                ratio43Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                ratio43Text.setTextColor(getResources().getColor(R.color.colorAccent));
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                break;
            case R.id.lll_4_6:
                resetSelection();
                ratio46Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                ratio46Text.setTextColor(getResources().getColor(R.color.colorAccent));
                // 4:6 and 6:4 have no CropMode constant here. Instead they pass the two numbers to
                // the view's a method, with the order swapped between the two cases.
                cropImageView.a(4, 6);

                break;
            case R.id.lll_6_4:
                resetSelection();
                ratio64Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                ratio64Text.setTextColor(getResources().getColor(R.color.colorAccent));
                cropImageView.a(6, 4);

                break;
            case R.id.lll_9_16:
                resetSelection();
                ratio916Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                ratio916Text.setTextColor(getResources().getColor(R.color.colorAccent));
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                break;
            case R.id.lll_16_9:
                resetSelection();
                ratio169Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                ratio169Text.setTextColor(getResources().getColor(R.color.colorAccent));
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                break;

        }
    }
}
