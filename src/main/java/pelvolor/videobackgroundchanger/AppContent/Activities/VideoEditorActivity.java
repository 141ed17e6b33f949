/*
 * Runs a video editor screen where a looping background video plays under a transparent layer of
 * draggable sticker images, then renders the result into a new video file. At start it fetches a
 * list of URLs and splits it into sorted video and image lists that pair by index, then loads the
 * first pair; tapping a thumbnail switches to another pair. Stickers come from bundled assets,
 * from a shared background bitmap, or from a text image read from external storage, and the static
 * selectedSticker holds the one in edit mode. Saving captures the sticker layer to a PNG and
 * downloads the chosen video on a worker thread. It then hands both to an ffmpeg command chain,
 * whose completion clears the download folder and opens the share screen; sharing sends the same
 * PNG through a chooser instead.
 */
package pelvolor.videobackgroundchanger.AppContent.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.a.a.o;
import com.a.a.p;
import com.a.a.u;
import com.github.hiteshsondhi88.libffmpeg.d;
import com.github.hiteshsondhi88.libffmpeg.e;
import com.github.hiteshsondhi88.libffmpeg.k;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.h;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import pelvolor.videobackgroundchanger.AppContent.FfmpegLoader;
import pelvolor.videobackgroundchanger.AppContent.Views.HorizontalListView;
import pelvolor.videobackgroundchanger.AppContent.adapter.VideoThumbAdapter;
import pelvolor.videobackgroundchanger.AppContent.sticker.OverlayView;
import pelvolor.videobackgroundchanger.AppContent.sticker.StickerView;
import pelvolor.videobackgroundchanger.AppContent.utils.BackgroundHolder;
import pelvolor.videobackgroundchanger.R;
import pelvolor.videobackgroundchanger.SplashExit.activities.ShareActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Its static fields are shared across instances of the class rather than kept per screen.
 */
public class VideoEditorActivity extends Activity
{
    /**
     * Passed as a whole to the runtime permission request, although only the write permission is
     * checked beforehand.
     */
    private static final String[] STORAGE_PERMISSIONS = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
    public HorizontalListView videoList;
    private VideoThumbAdapter thumbAdapter;
    private Button saveButton;
    private Button colorButton;
    private Button galleryButton;
    private Button textButton;
    private Button shareButton;
    private Button eraserButton;
    public ImageView previewImage;
    public HorizontalListView stickerList;
    private Button stickerButton;
    private Button backgroundButton;
    /**
     * Filled by the list response with every URL containing ".mp4", then sorted; index i pairs
     * with index i of imageUrls when a thumbnail is tapped.
     */
    private ArrayList<String> videoUrls;
    /**
     * Receives every other URL from the same response; it is sorted so its order lines up with
     * videoUrls, and it feeds the thumbnail adapter.
     */
    private ArrayList<String> imageUrls;
    FrameLayout editorLayout;
    private VideoView videoView;
    /**
     * Created in FetchVideoListTask.onPreExecute, which runs during onCreate, so it exists by the
     * time onResume and the prepared listeners show or dismiss it.
     */
    private ProgressDialog loadingDialog;
    /**
     * Starting colour for the picker as ARGB; choosing a colour does not update it.
     */
    int pickerColor = 0xffac3342;
    /**
     * Holds the sticker views. It is sized and placed like the preview and sits above the video,
     * and its captured bitmap becomes the overlay image for export and sharing.
     */
    private FrameLayout overlayLayer;
    /**
     * Mirrors the stickers in overlayLayer, so additions and deletions are tracked alongside the
     * view tree.
     */
    private ArrayList<View> overlayViews;
    /**
     * Set in onCreate from the default display and used for the button, layer and list geometry.
     */
    static int screenWidth;
    static int screenHeight;
    /**
     * The sticker currently in edit mode. selectSticker and the onSelected callbacks switch it,
     * and save, share and taps on the video or preview turn its edit mode off.
     */
    public static StickerView selectedSticker;
    /**
     * When true at onResume, the text image on external storage is added as a sticker and the flag
     * is reset to false.
     */
    public static boolean pendingTextResult;
    public static OverlayView previousOverlay;
    /**
     * Last thumbnail position tapped; it starts at 0 to match the first video loaded.
     */
    private int selectedIndex = 0;
    /**
     * Result of saveBitmapTemp, either the PNG path or "" when writing failed. It is written on
     * the worker thread and read in onPostExecute.
     */
    private String savedImagePath = "";
    private File downloadedFile;
    ProgressDialog processingDialog;
    MediaScannerConnection mediaScanner;
    ProgressDialog savingDialog;
    /**
     * Set by SaveImageTask only when saving, and null when the download failed; exportVideo reads
     * it as the first ffmpeg input.
     */
    private String localVideoPath;
    /**
     * The URL downloaded for export: the first sorted video at load, then whichever one is tapped.
     */
    private String selectedVideoUrl;
    e ffmpeg;
    private h interstitialAd;

    /**
     * Serves 32 sticker thumbnails from the assets ThumbSticker/sticker_0.png through
     * sticker_31.png. A stickerList click loads the full image with the same index from the
     * Sticker folder.
     */
    private BaseAdapter stickerAdapter = new BaseAdapter()
    {
        private View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                v.getId();
            }
        };

        @Override
        public int getCount()
        {
            return 32;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // convertView is not reused, so each call inflates a row and decodes its asset bitmap
            // again.
            View newView = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewitem_square, null);
            ImageView imageView = (ImageView)newView.findViewById(R.id.imageFrame);
            Bitmap bitmap = loadAssetBitmap(VideoEditorActivity.this, "ThumbSticker/sticker_"+position+".png");
            imageView.setImageBitmap(bitmap);
            // The view id is set to the position, so the id carries the sticker index.
            imageView.setId(position);
            return newView;
        }
    };

    /**
     * Decodes an app asset by path. On an IOException it returns null, and callers pass that on as
     * the sticker bitmap.
     */
    public static Bitmap loadAssetBitmap(Context context, String name)
    {
        try
        {
            InputStream is = context.getAssets().open(name);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        }
        catch (IOException ignored)
        {

        }

        return null;
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap of its current size. The view must already be
     * laid out, because a zero width makes createBitmap throw.
     */
    public static Bitmap captureView(View view)
    {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = view.getBackground();
        // A non-null background is drawn first, and only a view with no background gets a white
        // fill. overlayLayer has a transparent colour background, so its capture keeps transparent
        // pixels wherever no sticker is drawn.
        if (bgDrawable!=null)
        bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Runs commands one after another: each completion starts the next index, and after the last
     * one the UI moves on. For example, with one command, index 0 gives nextCommandIndex 1, which
     * equals size 1, so the first completion ends the chain.
     */
    private void runCommandChain(final int currentCommandIndex, final ArrayList<String[]> commands, final String outputPath) {
        final int nextCommandIndex = currentCommandIndex + 1;

        try {
            // The returned instance is discarded; the static FfmpegLoader.ffmpeg field is what
            // runs the command.
            FfmpegLoader.getInstance(this);
            FfmpegLoader.ffmpeg.a(commands.get(currentCommandIndex), new d() {
                @Override
                public void a(String s) {

                }

                @Override
                public void b(String s) {
                    Log.d("TAG", "Processs command : ffmpeg " + s);
                    // Guards against processingDialog having been cleared, since the end-of-chain
                    // branch sets it to null.
                    if (processingDialog != null)
                        processingDialog.setMessage("Video Processing...");
                }

                @Override
                public void a() {

                }

                @Override
                public void c(String s) {

                }

                @Override
                public void b() {
                    // Reaching the size means the command that just finished was the last one.
                    if (nextCommandIndex == commands.size()) {
                        // Any exception from dismissing is swallowed, and each path leaves
                        // processingDialog null.
                        try {
                            if (processingDialog != null && processingDialog.isShowing()) {
                                processingDialog.dismiss();
                            }
                            processingDialog = null;
                        } catch (Exception e) {
                            processingDialog = null;
                        } finally {
                            processingDialog = null;
                        }

                        // Removes the folder that downloadFile writes the background video into,
                        // so that copy is gone before the share screen opens; a later save
                        // downloads it again.
                        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Video_Background_Changer/bgVideo");
                        deleteRecursively(dir);

                        // The output path reaches ShareActivity under the "link_photo_es" extra,
                        // with request code 2000.
                        Intent i = new Intent(VideoEditorActivity.this, ShareActivity.class);
                        i.putExtra("link_photo_es", outputPath);
                        startActivityForResult(i, 2000);
                        showAdIfLoaded();
                    } else {
                        // The recursion happens inside the callback, so commands never overlap:
                        // the next one starts only after this one reports back through b().
                        runCommandChain(nextCommandIndex, commands, outputPath);
                    }
                }
            });
        } catch (com.github.hiteshsondhi88.libffmpeg.a.a_2 e) {
            // If the call throws the library's a.a_2 exception, the chain stops here and no later
            // command runs.
            if (processingDialog != null) processingDialog.dismiss();
            Toast.makeText(this, "Video processing is still running", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Checks only the write permission. If it is not granted, both storage permissions are
     * requested with request code 1, and the call returns without waiting for the answer.
     */
    public static void requestStoragePermission(Activity activity)
    {
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, 1);
        }
    }

    /**
     * Creates interstitialAd and attaches a listener; requestAd must follow for anything to load,
     * which onCreate does right after.
     */
    private void initAds(Context context)
    {
        interstitialAd = new h(context);
        // The unit id comes from the interstitial_full_screen string resource.
        interstitialAd.a(context.getResources().getString(R.string.interstitial_full_screen));
        interstitialAd.a(new com.google.android.gms.ads.a_2() {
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
                // Only this override adds behaviour: it calls requestAd to load another ad.
                super.c();
                requestAd();
            }

            @Override
            public void d() {
                super.d();
            }
        });
    }

    /**
     * Moves edit mode to the given sticker. The old selected sticker and previousOverlay, if
     * present, are switched off first, so neither stays in edit mode beside the new one.
     */
    private void selectSticker(StickerView stickerView)
    {
        if (selectedSticker != null)
        {
            selectedSticker.setInEdit(false);
        }
        if (previousOverlay != null)
        {
            previousOverlay.setInEdit(false);
        }
        selectedSticker = stickerView;
        selectedSticker.setInEdit(true);
    }

    /**
     * Assigns the ffmpeg field only when it is null, then attaches a listener. The c() callback
     * and the library's a.b exception both end in showUnsupportedDialog, which closes the screen;
     * any other exception is only logged. runCommandChain runs its commands through
     * FfmpegLoader.ffmpeg rather than this field.
     */
    private void initFfmpeg()
    {
        try
        {
            if (ffmpeg == null)
            {
                Log.d("rr", "ffmpeg : null");
                ffmpeg = e.a(this);
            }

            ffmpeg.a(new k() {
                @Override
                public void c() {

                    showUnsupportedDialog();
                }

                @Override
                public void d() {
                    Log.d("rr1", "ffmpeg : correct Loaded");
                }
            });
        }
        catch (com.github.hiteshsondhi88.libffmpeg.a.b e)
        {
            showUnsupportedDialog();
        }

        catch (Exception ce)
        {
            Log.d("rr2", "EXception not supported : " + ce);
        }
    }

    /**
     * Adds the first sticker. Its delete request only shows a toast, so it cannot be removed
     * through its own control, and its duplicate request adds a removable copy of the same bitmap.
     * It is selected as soon as it is added.
     */
    private void addEditableSticker(Bitmap sticker)
    {
        final StickerView newSticker = new StickerView(this);
        newSticker.setImageBitmap(sticker);
        newSticker.setOperationListener(new StickerView.OperationListener()
        {
            @Override
            public void onDeleteRequested()
            {
                Toast.makeText(getApplicationContext(), "Can not delete this image, at least one image is required..", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSelected(StickerView stickerView)
            {
                if (previousOverlay != null)
                {
                    previousOverlay.setInEdit(false);
                }
                selectedSticker.setInEdit(false);
                selectedSticker = stickerView;
                selectedSticker.setInEdit(true);
            }

            @Override
            public void onDuplicateRequested(StickerView stickerView)
            {
                addRemovableSticker(sticker);
            }
        });
        // Each sticker view is given the full size of overlayLayer.
        overlayLayer.addView(newSticker, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        overlayViews.add(newSticker);
        selectSticker(newSticker);
    }

    /**
     * A non-cancelable alert whose only button finishes the activity, so an unsupported device
     * leaves the editor.
     */
    private void showUnsupportedDialog()
    {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.device_not_supported))
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VideoEditorActivity.this.finish();
                    }
                })
                .create()
                .show();
    }

    /**
     * Adds a sticker that can be deleted. Deletion drops it from both overlayViews and
     * overlayLayer, and duplication recurses to add another removable copy of the same bitmap. It
     * is used for asset stickers, text images and duplicates.
     */
    private void addRemovableSticker(Bitmap sticker)
    {
        final StickerView newSticker = new StickerView(this);
        newSticker.setImageBitmap(sticker);
        newSticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteRequested()
            {
                overlayViews.remove(newSticker);
                overlayLayer.removeView(newSticker);
            }

            @Override
            public void onSelected(StickerView stickerView)
            {
                if (previousOverlay != null)
                {
                    previousOverlay.setInEdit(false);
                }
                selectedSticker.setInEdit(false);
                selectedSticker = stickerView;
                selectedSticker.setInEdit(true);
            }

            @Override
            public void onDuplicateRequested(StickerView stickerView)
            {
                addRemovableSticker(sticker);
            }
        });
        overlayLayer.addView(newSticker, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        overlayViews.add(newSticker);
        selectSticker(newSticker);
    }

    /**
     * Loads a new ad into interstitialAd using a default-built request; it does nothing before
     * initAds has run.
     */
    private void requestAd()
    {
        if (interstitialAd != null)
        {
            interstitialAd.a(new c_2.a_2().a());
        }
    }

    /**
     * Calls interstitialAd.b() only when interstitialAd.a() returns true, and does nothing before
     * initAds has run.
     */
    private void showAdIfLoaded()
    {
        if (interstitialAd != null)
        {
            if (interstitialAd.a())
            {
                interstitialAd.b();
            }
        }
    }

    /**
     * Pads to two digits for the timestamp file name: 5 becomes "05", while 12 and a four-digit
     * year are left unchanged.
     */
    public String formatNumber(int num)
    {
        return (num<10?"0":"")+num;
    }

    /**
     * Writes the bitmap as a lossless PNG to one fixed file at the root of external storage, so
     * each save overwrites the previous one; exportVideo and the share intent both read that same
     * path. Returns the path, or "" when opening or writing fails.
     */
    public String saveBitmapTemp(Bitmap bitmap)
    {
        //create a file to write bitmap data
        File f = new File(Environment.getExternalStorageDirectory(), "/temporary_new_cut_out_tai.png");
        try {
            FileOutputStream fos = new FileOutputStream(f);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                // The media scanner is told about the file, and the path is returned without
                // waiting for the scan.
                scanMediaFile(f.toString());
                return f.toString();
            } catch (Exception e) {
                e.printStackTrace();
                fos.close();
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Opens a chooser for an image from the external media store, with request code 1.
     */
    public void openGalleryPicker()
    {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
    }

    /**
     * Deletes depth first: each child of a directory is removed before the directory itself, since
     * a non-empty directory cannot be deleted. Results of delete are ignored.
     */
    void deleteRecursively(File file)
    {
        if (file.isDirectory()) for (File child:file.listFiles()) deleteRecursively(child);
        file.delete();
    }

    /**
     * Connects a new scanner on each call and stores it in mediaScanner. Once connected it scans
     * the given path, and the connection is closed when that scan completes.
     */
    public void scanMediaFile(final String paths)
    {
        mediaScanner = new MediaScannerConnection(this, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
                mediaScanner.scanFile(paths, null);
                Log.i("msClient obj", "connection established");
            }
            @Override
            public void onScanCompleted(String path, Uri uri) {
                mediaScanner.disconnect();
                Log.i("msClient obj", "scan completed");
            }
        });
        mediaScanner.connect();
    }

    /**
     * Shows processingDialog, builds a single ffmpeg command and runs it through runCommandChain.
     * Input 0 is localVideoPath and input 1 is the overlay PNG, and the mpeg4 output is videoWidth
     * by videoHeight; from SaveImageTask that is 640 by 480 at 24 fps.
     */
    public void exportVideo(String videoPath, String overlayPath, final String destPath, int videoWidth, int videoHeight, int fps)
    {
        processingDialog = new ProgressDialog(this);
        processingDialog.setMessage("Please...");
        processingDialog.show();
        // Scale the background video and the overlay image to the output size and lay the overlay on top
        String filter = "nullsrc=size="+videoWidth+"x"+videoHeight+"[base];[0:v]setpts=PTS-STARTPTS,scale="+videoWidth+"x"+videoHeight+"[upper0];[1:v]setpts=PTS-STARTPTS,scale="+videoWidth+"x"+videoHeight+"[upper1];[base][upper0]overlay=shortest=1:x=0:y=0[temp0];[temp0][upper1]overlay=shortest=0:x=0:y=0";
        // "-r" comes before the second "-i", so as an input option it sets the frame rate at which
        // the overlay image is read. "-q:v 1" asks the mpeg4 encoder for its finest quantiser.
        String[] command = new String[] {
                "-i", localVideoPath,
                "-r", String.valueOf(fps),
                "-i", overlayPath,
                "-filter_complex", filter,
                "-vcodec", "mpeg4",
                "-preset", "ultrafast",
                "-q:v", "1",
                "-strict", "experimental",
                destPath
        };
        ArrayList<String[]> array = new ArrayList<String[]>();
        array.add(command);
        // Starting at index 0 with a one-element list, the chain ends after this command.
        runCommandChain(0, array, destPath);
    }

    /**
     * Opens the colour picker starting from pickerColor and passes supportsAlpha through. A chosen
     * colour clears previewImage's bitmap and becomes its background.
     */
    void openColorPicker(boolean supportsAlpha)
    {
        yuku.ambilwarna.a_2 colorPicker = new yuku.ambilwarna.a_2(this, pickerColor, supportsAlpha, new yuku.ambilwarna.a_2.a_3()
        {
            @Override
            public void a(yuku.ambilwarna.a_2 ambilWarnaDialog)
            {

            }

            @Override
            public void a(yuku.ambilwarna.a_2 ambilWarnaDialog, int color)
            {
                // Formats the int as eight hex digits for parseColor. For 0xffac3342 this gives
                // "#ffac3342", read back as alpha ff and RGB ac3342; negative ints print as their
                // unsigned hex, so the alpha byte survives.
                String colorCode = String.format("#%08x", color);
                previewImage.setImageBitmap(null);
                previewImage.setBackgroundColor(Color.parseColor(colorCode));
            }
        });
        colorPicker.d();
    }

    /**
     * Streams the URL into the bgVideo folder under the URL's last path segment and returns that
     * path; for example, ".../clips/beach.mp4" becomes bgVideo/beach.mp4, overwriting any file of
     * that name. On an IOException it logs, still broadcasts a scan for the target file, and
     * returns null, which SaveImageTask reports as a failed save.
     */
    public String downloadFile(String urlString)
    {
        File downloadDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Video_Background_Changer/bgVideo/");
        downloadDir.mkdirs();
        String fileName = new File(urlString).getName();
        String finalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Video_Background_Changer/bgVideo/" + fileName;
        downloadedFile = new File(downloadDir, fileName);
        try
        {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
            connection.connect();

            FileOutputStream fos = new FileOutputStream(downloadedFile);

            InputStream is = connection.getInputStream();

            byte[] buffer = new byte[1024];
            int length = 0;
            // read returns -1 at the end of the stream, which ends the loop; each chunk is up to
            // 1024 bytes.
            while ((length = is.read(buffer)) > 0)
            {
                fos.write(buffer, 0, length);
            }
            fos.close();
            is.close();
        } catch (final IOException e)
        {
            Log.d("Error....", e.toString());

            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(downloadedFile);
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);
            return null;
        }

        Intent mediaScanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(downloadedFile);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
        return finalPath;
    }

    /**
     * Builds the screen in code on top of the layout. It sets up ads, starts the URL fetch, ffmpeg
     * and the storage folders, then creates the buttons, the sticker layer, the video view and the
     * two lists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Display display = getWindowManager().getDefaultDisplay();
        //noinspection deprecation
        screenWidth = display.getWidth();
        //noinspection deprecation
        screenHeight = display.getHeight();

        setContentView(R.layout.activity_video_editor);
        // Relaxes the thread policy for this thread, so disk and network calls made on it are not
        // reported.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        initAds(this);
        requestAd();
        videoUrls = new ArrayList<>();
        imageUrls = new ArrayList<>();
        // execute runs onPreExecute right here on this thread, so loadingDialog and thumbAdapter
        // exist before onCreate returns.
        new FetchVideoListTask().execute();
        initFfmpeg();
        requestStoragePermission(this);
        // mkdirs does nothing when the folder already exists.
        File fallbackDir = new File(Environment.getExternalStorageDirectory() + File.separator + "VideoBackgroundChanger");
        fallbackDir.mkdirs();

        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "VideoTai");
        dir.mkdirs();
        FfmpegLoader.getInstance(this);
        editorLayout = (FrameLayout)findViewById(R.id.ln1);
        // Kept invisible until a 5000 ms delay has passed, both after the fetch response and in
        // onResume.
        editorLayout.setVisibility(View.INVISIBLE);
        stickerButton = new Button(this);
        // Buttons are a quarter of the screen wide and three fifths of that high, computed left to
        // right in ints: for a width of 1080 that is 270 by 270*3/5 = 162. The y value puts them
        // flush with the bottom edge, for example 1920 - 162 = 1758.
        stickerButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/4, screenWidth/4 * 3 / 5));
        stickerButton.setBackgroundResource(R.drawable.button_sticker_insert);
        // The bottom row places background at 0, text at a quarter, sticker at half and save at
        // three quarters of the width.
        stickerButton.setX(screenWidth / 2);
        stickerButton.setY((screenHeight - screenWidth/4 * 3 / 5));

        stickerButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Swaps the bottom list: the sticker list replaces the video thumbnails in the
                // same place.
                videoList.setVisibility(View.GONE);
                stickerList.setVisibility(View.VISIBLE);

            }
        });

        backgroundButton = new Button(this);
        backgroundButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/4, screenWidth/4 * 3 / 5));
        backgroundButton.setBackgroundResource(R.drawable.button_bg_insert);
        backgroundButton.setX(0);
        backgroundButton.setY(screenHeight - screenWidth/4 * 3 / 5);

        backgroundButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                videoList.setVisibility(View.VISIBLE);
                stickerList.setVisibility(View.GONE);
            }
        });

        textButton = new Button(this);
        textButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/4,screenWidth/4 * 3 / 5));
        textButton.setBackgroundResource(R.drawable.button_text_insert);
        textButton.setX(screenWidth / 4);
        textButton.setY(screenHeight - screenWidth/4 * 3 / 5);

        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens AddTextActivity. On return, onResume adds the text image as a sticker only
                // if pendingTextResult is set.
                startActivity(new Intent(VideoEditorActivity.this, AddTextActivity.class));
            }
        });

        shareButton = new Button(this);
        shareButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/4, screenWidth/4 * 3 / 5));
        shareButton.setBackgroundResource(R.drawable.button_share_insert);
        shareButton.setX(screenWidth / 2);
        shareButton.setY(0);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedSticker != null)
                {
                    selectedSticker.setInEdit(false);
                }
                // With true, this saves and shares only, with no video download or export.
                new SaveImageTask(captureView(overlayLayer), true).execute();
            }
        });

        saveButton = new Button(this);
        saveButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/4, screenWidth/4 * 3 / 5));
        saveButton.setBackgroundResource(R.drawable.button_save_insert);
        saveButton.setX((screenWidth * 3 / 4));
        saveButton.setY((screenHeight - screenWidth/4 * 3 / 5));

        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (selectedSticker != null)
                {
                    selectedSticker.setInEdit(false);
                }
                // With false, the task also downloads the selected video and exports it.
                new SaveImageTask(captureView(overlayLayer), false).execute();
            }
        });

        colorButton = new Button(this);
        colorButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/4, screenWidth/4 * 3 / 5));
        colorButton.setBackgroundResource(R.drawable.button_color_insert);
        colorButton.setX((screenWidth * 1 / 4));
        colorButton.setY(0);

        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openColorPicker(true);
            }
        });

        eraserButton = new Button(this);
        eraserButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/4, screenWidth/4 * 3 / 5));
        eraserButton.setBackgroundResource(R.drawable.button_eraser_insert);
        eraserButton.setX(0);
        eraserButton.setY(0);

        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button closes the editor.
                finish();
            }
        });

        galleryButton = new Button(this);
        galleryButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/4, screenWidth/4 * 3 / 5));
        galleryButton.setBackgroundResource(R.drawable.button_gallery_insert);
        galleryButton.setX(screenWidth * 3 / 4);
        galleryButton.setY((screenHeight - screenWidth/4 * 3 / 5));

        galleryButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                openGalleryPicker();
            }
        });

        overlayViews = new ArrayList<>();
        overlayLayer = new FrameLayout(this);
        // The sticker layer is full width at a 4:3 ratio, for example 1080 * 480 / 640 = 810 high.
        // That matches the 640x480 export, so the captured overlay scales without distortion.
        overlayLayer.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth * 480 / 640));
        overlayLayer.setBackgroundColor(Color.TRANSPARENT);
        // The video, the preview and this layer all start a tenth of the screen height down, so
        // they line up on screen.
        overlayLayer.setY(screenHeight/10);

        editorLayout.addView(stickerButton);
        editorLayout.addView(backgroundButton);
        editorLayout.addView(textButton);
        editorLayout.addView(saveButton);


        previewImage = new ImageView(this);
        previewImage.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth * 480 / 640));
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedSticker != null)
                {
                    selectedSticker.setInEdit(false);
                }
            }
        });
        previewImage.setY(screenHeight/10);

        videoView = new VideoView(this);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer media) {
                // Loops the background video; the first prepare after loading also closes
                // loadingDialog.
                media.setLooping(true);

                if (loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }
            }
        });
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedSticker != null)
                {
                    selectedSticker.setInEdit(false);
                }
            }
        });
        videoView.setY(screenHeight/10);
        // FrameLayout draws children in the order they are added, so overlayLayer, added after
        // videoView, sits on top of the video.
        editorLayout.addView(videoView);
        editorLayout.addView(overlayLayer);

        videoList = (HorizontalListView)findViewById(R.id.listview);
        videoList.setBackgroundColor(Color.parseColor("#e9e9e9"));
        // Both lists sit at 80 percent of the screen height, for example 1536 px on a 1920 px
        // screen, and only one is shown at a time.
        videoList.setY((int)((double)screenHeight * 0.8));
        videoList.setVisibility(View.VISIBLE);

        stickerList = (HorizontalListView)findViewById(R.id.listSticker);
        stickerList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The tap position selects the full-size sticker with the same index as the
                // thumbnail shown by stickerAdapter.
                Bitmap stickerBitmap = loadAssetBitmap(VideoEditorActivity.this, "Sticker/sticker_"+position+".png");
                addRemovableSticker(stickerBitmap);
            }
        });
        stickerList.setAdapter(stickerAdapter);
        stickerList.setBackgroundColor(Color.parseColor("#e9e9e9"));
        stickerList.setY((int)((double)screenHeight * 0.8));
        stickerList.setVisibility(View.GONE);
    }

    /**
     * Saves the captured sticker layer on a worker thread, then either shares the PNG or starts
     * the export. The constructor runs on the calling thread and shows savingDialog there, before
     * execute.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Void>
    {
        private boolean shareAfterSave;
        Bitmap sourceBitmap;
        public SaveImageTask(Bitmap bitmap, boolean shareAfterSave)
        {
            this.sourceBitmap = bitmap;
            this.shareAfterSave = shareAfterSave;

            savingDialog = new ProgressDialog(VideoEditorActivity.this);
            savingDialog.setMessage("Saving..");
            savingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            savedImagePath = saveBitmapTemp(sourceBitmap);
            if (!shareAfterSave)
            {
                // The background video downloads here, off the main thread, for exportVideo.
                localVideoPath = downloadFile(selectedVideoUrl);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);

            savingDialog.dismiss();
            // Sharing needs only the PNG; because of the branch order, a failed PNG while sharing
            // falls through to the failure toast.
            if (!savedImagePath.equals("") && shareAfterSave)
            {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");

                share.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                share.putExtra(Intent.EXTRA_TEXT, "Here is the share content body");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(savedImagePath)));

                startActivity(Intent.createChooser(share, "Share via"));
            }
            else if (savedImagePath.equals("") || localVideoPath == null)
            {
                Toast.makeText(VideoEditorActivity.this, "Saving failed", Toast.LENGTH_SHORT).show();
            }
            else
            {
                // The file name stamp is month, day, year, hour, minute and second, each passed
                // through formatNumber, which gives 14 characters.
                Calendar c = Calendar.getInstance();
                StringBuilder sb = new StringBuilder();
                sb.append(formatNumber(c.get(Calendar.MONTH)));
                sb.append(formatNumber(c.get(Calendar.DAY_OF_MONTH)));
                sb.append(formatNumber(c.get(Calendar.YEAR)));
                sb.append(formatNumber(c.get(Calendar.HOUR_OF_DAY)));
                sb.append(formatNumber(c.get(Calendar.MINUTE)));
                sb.append(formatNumber(c.get(Calendar.SECOND)));
                // Export is fixed at 640x480 and 24 fps, with the overlay read from the same fixed
                // PNG that saveBitmapTemp wrote.
                exportVideo(Environment.getExternalStorageDirectory() + "/VideoTai/v"+selectedIndex+".mp4",
                        Environment.getExternalStorageDirectory()+"/temporary_new_cut_out_tai.png",
                        Environment.getExternalStorageDirectory()+"/Video_Background_Changer/Video_"+sb.toString()+".mp4", 640, 480, 24);
            }
        }
    }

    /**
     * Fetches the URL list, fills the paired lists and the first video, and wires up the thumbnail
     * list. doInBackground only builds the request and hands it to requestQueue.a; the list
     * parsing happens in the response listener.
     */
    private class FetchVideoListTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            loadingDialog = new ProgressDialog(VideoEditorActivity.this);
            loadingDialog.setMessage("Please wait...");
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            // Made before the request goes out: its reply may come before onPostExecute.
            thumbAdapter = new VideoThumbAdapter(VideoEditorActivity.this);
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            try{
                o requestQueue = com.a.a.a.o.a(VideoEditorActivity.this);
                String url = "http://videoapp.example/app/app/videojoy";
                // Spaces in the URL are replaced with %20 before it is used.
                url = url.replace(" ", "%20");
                Log.i("Alex", "doInBackground: " + url);
                JSONObject requestBody = new JSONObject();

                com.a.a.a.k jsObjRequest = new com.a.a.a.k
                        (0, url, requestBody, new p.b<JSONObject>() {

                            @Override
                            public void a(JSONObject response) {
                                if (response != null)
                                {
                                    try {
                                        // Each entry of the "data" array is cast to a string; an
                                        // entry that is not a string throws ClassCastException,
                                        // which the catch below handles, ending the parsing.
                                        JSONArray array = response.getJSONArray("data");

                                        if (array != null)
                                        {
                                            for (int i=0;i<array.length();i++)
                                            {
                                                String url = (String)array.get(i);

                                                // Any URL containing ".mp4" anywhere counts as a
                                                // video, and the rest count as images.
                                                if (url.contains(".mp4"))
                                                {
                                                    videoUrls.add(url);
                                                }
                                                else
                                                {
                                                    imageUrls.add(url);
                                                }
                                            }

                                            // Sorting both lists is what pairs them. With data
                                            // ["b.mp4", "a.jpg", "a.mp4", "b.jpg"], the videos
                                            // become [a.mp4, b.mp4] and the images [a.jpg, b.jpg],
                                            // so position 1 means b.mp4 with b.jpg.
                                            Collections.sort(videoUrls);
                                            Collections.sort(imageUrls);
                                            // An empty list makes get(0) throw; the catch below
                                            // logs it and the rest of the setup here is skipped.
                                            selectedVideoUrl = videoUrls.get(0);
                                            videoView.setVideoPath(videoUrls.get(0));
                                            videoView.start();
                                            previewImage.setImageBitmap(BitmapFactory.decodeFile(imageUrls.get(0)));
                                            thumbAdapter.setItems(imageUrls);

                                            // Adds the shared background bitmap as the first,
                                            // non-deletable sticker, which also becomes
                                            // selectedSticker.
                                            addEditableSticker(BackgroundHolder.bitmap);

                                            // After 5000 ms the loading dialog closes if it is
                                            // still open and the editor shows, whether or not the
                                            // video has prepared.
                                            new android.os.Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run()
                                                {
                                                    if (loadingDialog.isShowing())
                                                    {
                                                        loadingDialog.dismiss();
                                                    }
                                                    editorLayout.setVisibility(View.VISIBLE);
                                                }
                                            }, 5000);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, new p.a_2() {

                            @Override
                            public void a(u error) {
                                // Errors are only logged; the lists stay empty, and onResume's
                                // delayed runnable closes the dialog.
                                Log.e("Error", "Error: " + error.getMessage());
                            }
                        });
                requestQueue.a(jsObjRequest);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);

            Log.e("alx","onPostExecute: " + videoUrls.size());
            // The adapter is attached here, while its items arrive through setItems in the
            // response listener.
            videoList.setAdapter(thumbAdapter);

            videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Shows loadingDialog until the newly chosen video prepares; the listener
                    // replaced below closes it.
                    loadingDialog.show();
                    videoView.setVideoPath(videoUrls.get(i));
                    videoView.start();
                    thumbAdapter.setSelectedPosition(i);
                    thumbAdapter.notifyDataSetChanged();
                    // videoUrls and imageUrls are indexed with the same i, relying on the sorted
                    // pairing.
                    previewImage.setImageBitmap(BitmapFactory.decodeFile(imageUrls.get(i)));
                    selectedIndex = i;
                    selectedVideoUrl = videoUrls.get(i);

                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.setLooping(true);

                            if (loadingDialog.isShowing())
                            {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Closes savingDialog if the screen goes away while a save is running; only savingDialog is
     * handled here.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (savingDialog != null && savingDialog.isShowing())
        {
            savingDialog.dismiss();
        }
    }

    /**
     * Each resume hides the editor, shows loadingDialog and restarts the video, then shows the
     * editor again after 5000 ms. onPreExecute has set loadingDialog before the first resume, and
     * on that first visit the fetch response posts a second 5000 ms runnable.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        editorLayout.setVisibility(View.INVISIBLE);
        loadingDialog.show();
        videoView.start();
        try
        {
            //--------------------------text editing----------------------------------//
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(VideoEditorActivity.this);

            if (pendingTextResult)
            {
                // Reads the text image from a fixed file at the root of external storage and adds
                // it as a removable sticker.
                Bitmap textBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+ "/temporary_new_cut_out_text_nova.png");
                addRemovableSticker(textBitmap);

                SharedPreferences.Editor editor = preferences.edit();
                // Resets a stored boolean to false once the text image has been added.
                editor.putBoolean("com.tai.cutout.bubble_id.true", false);
                editor.apply();
            }
            // Reset after the add so the same image is not added again on the next resume; an
            // exception earlier in the block skips this reset.
            pendingTextResult = false;
            //---------------------------------------------------------------------------//
        }
        catch (Exception e)
        {

        }
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run()
            {
                if (loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }
                editorLayout.setVisibility(View.VISIBLE);
            }
        }, 5000);
    }
}
