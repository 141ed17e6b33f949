/*
 * Second editing screen. It shows the bitmap from BackgroundHolder in a MaskView and lets the user
 * switch between zoom, auto, manual and restore modes, undo and redo, and then save. bindViews
 * wires the buttons and sliders, then posts setupEraseViews to mainLayout so the image is scaled
 * to the container's measured size. Each mode button sets a MaskView mode number, decides whether
 * touches reach eraseView or mainLayout's ImageTouchListener, and shows at most one slider panel.
 * Saving runs in SaveImageTask, which renders the final bitmap, trims its transparent margins into
 * BackgroundHolder.bitmap and opens VideoEditorActivity.
 */
package pelvolor.videobackgroundchanger.AppContent.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import pelvolor.videobackgroundchanger.AppContent.Views.MaskView;
import pelvolor.videobackgroundchanger.AppContent.listeners.ImageTouchListener;
import pelvolor.videobackgroundchanger.AppContent.utils.BackgroundHolder;
import pelvolor.videobackgroundchanger.R;

public class EraseImageActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout mainLayout;
    /**
     * Both views are created in setupEraseViews. eraseView holds the image and takes edits.
     * overlayView is added to mainLayout first, so it sits beneath eraseView, and it is made
     * visible only by the restore button.
     */
    private MaskView eraseView, overlayView;
    private LinearLayout offsetLayout, thresholdLayout;
    /**
     * The two offset sliders both map progress to eraseView's offset by subtracting 300. The
     * radius and threshold sliders each add 10 to progress.
     */
    private SeekBar offsetSeekBar, radiusSeekBar, thresholdSeekBar, autoOffsetSeekBar;
    private ImageView backButton, saveButton;
    public LinearLayout autoButton, manualButton, restoreButton, zoomButton;

    private ImageView redoButton;
    private ImageView undoButton;

    private ImageView autoIcon, manualIcon, restoreIcon, zoomIcon;
    private TextView autoText, manualText, restoreText, zoomText;
    /**
     * The bottom panel that slides up when the auto, manual or restore mode is chosen.
     */
    private FrameLayout animatedFrame;
    private InterstitialAd interstitialAd;

    /**
     * Same ad setup as in CropImageActivity: the c callback requests a fresh ad through loadAd,
     * and the other callbacks only call their superclass.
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
     * Window flags precede setContentView, and the ad is created before it is requested. The erase
     * views themselves are built later, from a runnable that bindViews posts.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_erase_image);

        initAds(this);
        loadAd();

        bindViews();
    }

    /**
     * eraseView does not exist yet when the slider listeners are attached. It is assigned only in
     * setupEraseViews, which creates it before it sets the sliders' starting progress.
     */
    private void bindViews() {
        backButton = findViewById(R.id.iv_Back);
        backButton.setOnClickListener(this);
        saveButton = findViewById(R.id.iv_save);
        saveButton.setOnClickListener(this);
        zoomButton = findViewById(R.id.iv_Zoom);
        zoomButton.setOnClickListener(this);
        restoreButton = findViewById(R.id.iv_Restore);
        restoreButton.setOnClickListener(this);
        autoButton = findViewById(R.id.iv_Auto);
        autoButton.setOnClickListener(this);
        manualButton = findViewById(R.id.iv_Manual);
        manualButton.setOnClickListener(this);
        redoButton = findViewById(R.id.iv_Redo);
        redoButton.setOnClickListener(this);
        undoButton = findViewById(R.id.iv_Undo);
        undoButton.setOnClickListener(this);
        offsetLayout = findViewById(R.id.lay_offset_seek);
        radiusSeekBar = findViewById(R.id.radius_seekbar);
        offsetSeekBar = findViewById(R.id.offset_seekbar);
        thresholdLayout = findViewById(R.id.lay_threshold_seek);
        thresholdSeekBar = findViewById(R.id.threshold_seekbar);
        autoOffsetSeekBar = findViewById(R.id.offset_seekbar1);

        // The offset is progress minus 300, so progress 300 gives offset 0 and progress 500 gives
        // offset 200. This slider and offsetSeekBar write the same eraseView offset.
        autoOffsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                eraseView.setOffset(i - 300);
                eraseView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                eraseView.setOffset(i - 300);
                eraseView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mainLayout = findViewById(R.id.main_rel);
        // Posting defers the setup until mainLayout has been laid out, so its getWidth and
        // getHeight give real sizes for scaling the bitmap.
        mainLayout.post(new Runnable() {
            @Override
            public void run() {
                // The initial state matches the zoom button: sliders and overlay are hidden,
                // eraseView ignores touches, mainLayout's ImageTouchListener handles them, and the
                // mode is 0.
                setupEraseViews(BackgroundHolder.bitmap);
                hideSliders();
                overlayView.setVisibility(View.GONE);
                eraseView.setTouchEnabled(false);
                mainLayout.setOnTouchListener(new ImageTouchListener());

                eraseView.setMODE(0);
                eraseView.invalidate();
            }
        });

        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The radius is progress plus 10, so the starting progress of 18 gives a radius of
                // 28, and progress 0 still gives 10.
                eraseView.setRadius(i + 10);
                eraseView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        thresholdSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The threshold is progress plus 10, so the starting progress of 20 gives 30.
                // Unlike the other sliders, this one does not invalidate the view.
                eraseView.setThreshold(seekBar.getProgress() + 10);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        restoreIcon = findViewById(R.id.image_restore);
        restoreText = findViewById(R.id.ttrestore);
        zoomIcon = findViewById(R.id.image_zoom);
        zoomText = findViewById(R.id.ttzoom);
        autoIcon = findViewById(R.id.image_auto);
        autoText = findViewById(R.id.ttauto);
        manualIcon = findViewById(R.id.image_manual);
        manualText = findViewById(R.id.tt_manual);

        animatedFrame = findViewById(R.id.bootmlayer);
    }

    /**
     * Builds fresh MaskViews with the bitmap scaled to mainLayout's size. The sliders are then set
     * to their starting values, which through their listeners give offset 200, radius 28 and
     * threshold 30. removeAllViews and resetting the scale to 1 clear any earlier children and
     * zoom before the two views are added.
     */
    private void setupEraseViews(Bitmap mainBitmap) {
        eraseView = new MaskView(this);
        overlayView = new MaskView(this);

        eraseView.setImageBitmap(BackgroundHolder.scaleBitmap(mainBitmap, mainLayout.getWidth(), mainLayout.getHeight()));

        eraseView.setTouchEnabled(false);
        eraseView.setMODE(0);
        eraseView.invalidate();
        // These calls come after eraseView is assigned, because each setProgress fires a listener
        // that writes to eraseView.
        offsetSeekBar.setProgress(500);
        radiusSeekBar.setProgress(18);
        thresholdSeekBar.setProgress(20);


        RelativeLayout relativeLayout = findViewById(R.id.main_rel_parent);
        // Pins the parent's layout size to the width and height it currently measures.
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(relativeLayout.getWidth(), relativeLayout.getHeight());
        mainLayout.removeAllViews();
        mainLayout.setScaleX(1);
        mainLayout.setScaleY(1);

        // Adding the overlay first puts eraseView on top in drawing order.
        mainLayout.addView(overlayView);
        mainLayout.addView(eraseView);
        relativeLayout.setLayoutParams(layoutParams);

        overlayView.setMODE(5);
        overlayView.setTouchEnabled(false);
        eraseView.invalidate();
        overlayView.setVisibility(View.GONE);
    }

    /**
     * Every mode button calls this first, so at most the one panel it then shows stays visible.
     */
    private void hideSliders() {
        offsetLayout.setVisibility(View.GONE);
        thresholdLayout.setVisibility(View.GONE);
    }

    /**
     * onPreExecute shows a progress dialog on the UI thread. doInBackground runs processImage on a
     * worker thread, and onPostExecute hands the result to finishSave back on the UI thread.
     * processImage always returns null, so that result carries no data.
     */
    private class SaveImageTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... strings) {
            return processImage(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            finishSave(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(EraseImageActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }

        protected String processImage(String... args) {
            publishProgress("Sleeping...");
            // The rendered bitmap is trimmed to its non-transparent bounds. If every pixel is
            // transparent, trimTransparent returns null and the shared field becomes null.
            BackgroundHolder.bitmap = eraseView.getFinalBitmap();
            BackgroundHolder.bitmap = trimTransparent(BackgroundHolder.bitmap);
            return null;
        }

        /**
         * Dismisses the dialog, then opens VideoEditorActivity with request code 111, which reads
         * the trimmed bitmap, and then tries to show the ad.
         */
        protected void finishSave(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            startActivityForResult(new Intent(EraseImageActivity.this, VideoEditorActivity.class), 111);
            showAd();

        }
    }

    private void loadAd(){
        if (interstitialAd != null)
        interstitialAd.a(new AdRequest.Builder().a());
    }

    private void showAd(){
        if (interstitialAd != null){
            if (interstitialAd.a()){
                interstitialAd.b();
            }
        }
    }

    /**
     * Scans every pixel and grows a bounding box around those with alpha above 0, then cuts that
     * box out. For example, in a 10×10 image with opaque pixels only at (2,3) and (5,7), the box
     * runs from x 2 to 5 and y 3 to 7, giving a 4×5 crop at (2,3). The scan makes width times
     * height getPixel calls.
     */
    Bitmap trimTransparent(Bitmap bitmap) {
        int imgHeight = bitmap.getHeight();
        int imgWidth = bitmap.getWidth();

        int smallX = imgWidth;
        int smallY = imgHeight;
        int largeX = -1;
        int largeY = -1;

        for (int y = 0; y < imgHeight; y++) {
            for (int x = 0; x < imgWidth; x++) {
                // The alpha is the top byte of the ARGB int. Masking with 255 removes the sign
                // bits that the arithmetic shift copies in.
                int alpha = (bitmap.getPixel(x, y) >> 24) & 255;
                if (alpha > 0)// pixel is not 100% transparent
                {
                    if (x < smallX)
                        smallX = x;
                    if (x > largeX)
                        largeX = x;
                    if (y < smallY)
                        smallY = y;
                    if (y > largeY)
                        largeY = y;
                }
            }
        }

        // The bounds start inverted, with the smallest values at the image size and the largest at
        // -1. They stay inverted only if no pixel had alpha above 0, and then the result is null.
        if (largeX < smallX || largeY < smallY) {
            return null;
        }

        // The bounds are inclusive, so the size adds 1. For example, x 2 to 5 gives a width of 4.
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap, smallX, smallY, largeX - smallX + 1, largeY - smallY + 1);
        return resultBitmap;
    }

    public void onClick(View view) {

        // A new animation is built on every click but only the auto, manual and restore branches
        // start it. It slides animatedFrame up from 200 pixels below over 500 ms, and setFillAfter
        // keeps it at its final position.
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f,
                200.0f, 0.0f);

        switch (view.getId()) {

            // Auto mode shows the threshold panel and sets mode 2. It removes mainLayout's touch
            // listener and enables touch on eraseView so that eraseView receives the gestures.
            case R.id.iv_Auto:
                hideSliders();
                overlayView.setVisibility(View.GONE);
                // Adding 300 reverses the slider listener's subtraction, so an offset of 200
                // becomes progress 500, which the listener turns back into 200.
                autoOffsetSeekBar.setProgress(eraseView.getOffset() + 300);
                thresholdLayout.setVisibility(View.VISIBLE);

                translateAnimation.setDuration(500);
                translateAnimation.setFillAfter(true);
                animatedFrame.startAnimation(translateAnimation);

                eraseView.setTouchEnabled(true);
                mainLayout.setOnTouchListener(null);
                eraseView.setMODE(2);
                eraseView.invalidate();

                break;
            case R.id.iv_Back:

                hideSliders();
                overlayView.setVisibility(View.GONE);
                finish();

                break;

            // Manual mode is set up like auto but uses mode 1 and shows the offset panel instead
            // of the threshold panel.
            case R.id.iv_Manual:
                hideSliders();
                overlayView.setVisibility(View.GONE);
                offsetSeekBar.setProgress(eraseView.getOffset() + 300);
                eraseView.setTouchEnabled(true);
                mainLayout.setOnTouchListener(null);
                eraseView.setMODE(1);
                eraseView.invalidate();
                offsetLayout.setVisibility(View.VISIBLE);

                translateAnimation.setDuration(500);
                translateAnimation.setFillAfter(true);
                animatedFrame.startAnimation(translateAnimation);

                break;

            // Zoom returns to the starting state: eraseView ignores touches and mainLayout's
            // ImageTouchListener handles them again.
            case R.id.iv_Zoom:
                hideSliders();
                overlayView.setVisibility(View.GONE);
                eraseView.setTouchEnabled(false);
                mainLayout.setOnTouchListener(new ImageTouchListener());
                eraseView.setMODE(0);
                eraseView.invalidate();

                break;

            case R.id.iv_save:
                hideSliders();
                overlayView.setVisibility(View.GONE);
                // The task instance is created fresh on each click.
                new SaveImageTask().execute();
                break;

            case R.id.iv_Redo:
                // The dialog cannot be cancelled, so it blocks input while redo runs. The worker
                // posts redo to the UI thread, sleeps 500 ms, then dismisses the dialog.
                final ProgressDialog redoDialog = ProgressDialog.show(this, "", "Redo...", true);
                redoDialog.setCancelable(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    eraseView.redo();
                                }
                            });
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        redoDialog.dismiss();
                    }
                }).start();
                break;

            case R.id.iv_Undo:
                // Undo is the same as redo but calls undo on eraseView.
                final ProgressDialog undoDialog = ProgressDialog.show(this, "", "Undo...", true);
                undoDialog.setCancelable(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    eraseView.undo();
                                }
                            });
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        undoDialog.dismiss();
                    }
                }).start();
                break;
            // Restore shows overlayView beneath eraseView and the offset panel, and sets mode 4
            // with touch on eraseView.
            case R.id.iv_Restore:
                hideSliders();
                overlayView.setVisibility(View.VISIBLE);
                offsetSeekBar.setProgress(eraseView.getOffset() + 300);
                offsetLayout.setVisibility(View.VISIBLE);

                translateAnimation.setDuration(500);
                translateAnimation.setFillAfter(true);
                animatedFrame.startAnimation(translateAnimation);

                eraseView.setTouchEnabled(true);
                mainLayout.setOnTouchListener(null);
                eraseView.setMODE(4);
                eraseView.invalidate();
                break;


        }
    }


}
