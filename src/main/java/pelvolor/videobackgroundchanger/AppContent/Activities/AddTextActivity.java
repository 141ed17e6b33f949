/*
 * Builds a screen-sized editing canvas where a text preview is styled and image stickers are
 * layered on top, then renders that canvas to a PNG on external storage and either shares it or
 * closes. onCreate creates most views in code, sizes them from the display width and height it
 * keeps in static fields, and wires seek bars, dialogs and a font list that all write into the one
 * textPreview. Pictures come back through onActivityResult after the gallery or camera buttons
 * start another activity; they are bordered and become StickerView2 stickers inside canvasLayout.
 * The share and done buttons capture canvasLayout with captureView and hand the bitmap to
 * SaveImageTask, which writes it with saveBitmap off the main thread and then, in finishSave,
 * either shares it or finishes.
 */
package pelvolor.videobackgroundchanger.AppContent.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.c;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;

import pelvolor.videobackgroundchanger.R;
import pelvolor.videobackgroundchanger.AppContent.sticker.OverlayView;
import pelvolor.videobackgroundchanger.AppContent.Stickers.StickerManager;
import pelvolor.videobackgroundchanger.AppContent.Stickers.StickerView2;
import pelvolor.videobackgroundchanger.AppContent.Views.HorizontalListView;

public class AddTextActivity extends c {

    private static String[] demoImageNames = new String[]{"demo1.png", "demo1.png", "demo1.png", "demo1.png", "demo1.png", "demo1.png", "demo1.png",
            "demo1.png", "demo1.png", "demo1.png", "demo1.png", "demo1.png", "demo1.png", "demo1.png", "demo1.png", "demo1.png", "demo1.png", "demo1.png"
            , "demo1.png", "demo1.png", "demo1.png", "demo1.png", "demo1.png"};
    /**
     * Both permissions are requested together by requestStoragePermission, but only the write
     * permission is checked to decide whether to ask at all.
     */
    private static String[] storagePermissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Static, so the selection outlives any one instance of the activity. Once addSticker has run,
     * it holds the last selected image sticker and is not reset to null in this code, even after
     * that sticker is removed.
     */
    public static StickerView2 selectedSticker;
    /**
     * Read here only to take it out of edit mode. That happens whenever an image sticker is
     * selected, the background is tapped or a share starts.
     */
    public static OverlayView selectedTextSticker;
    /**
     * Both sizes come from the default display in onCreate, before any of the layout arithmetic
     * below uses them. onActivityResult also reads screenWidth to cap the width of picked images,
     * so it relies on onCreate having run first.
     */
    static int screenHeight;
    static int screenWidth;
    /**
     * Created and shown by the SaveImageTask constructor on the thread that builds the task, and
     * dismissed in finishSave once the write is done.
     */
    ProgressDialog progressDialog;
    private Button brushButton;
    private Button cameraButton;
    private LinearLayout overlayLayout;
    private Button placeholderButton;
    /**
     * The starting colour handed to both picker dialogs. Neither callback writes it back, so each
     * dialog opens on this same value no matter what was chosen before.
     */
    int pickerColor = -5491902;
    private Button shareButton;
    private Button shadowButton;
    private Button colorButton;
    private Button gravityButton;
    private Button doneButton;
    private FrameLayout canvasLayout;
    private LinearLayout topLayout;
    private LinearLayout textInputLayout;
    private ImageView backgroundImage;
    private ImageView behindTextImage;
    private RelativeLayout tempLayout;
    private TextView sizeLabel;
    private TextView shadowLabel;
    private TextView textPreview;
    private RelativeLayout rootLayout;
    boolean enabled = true;
    private boolean showShadow = true;
    private boolean saving = false;
    private boolean reserved = false;
    private TextView shadowYLabel;
    private TextView shadowXLabel;
    /**
     * An empty string means the last save failed or none has run yet. saveImage writes it on the
     * background thread, and finishSave reads it on the main thread only after doInBackground has
     * returned.
     */
    private String savedImagePath = "";
    private StickerManager stickerManager;
    /**
     * Feeds the horizontal font list. It always reports 38 entries, so the click handler in
     * onCreate only sees positions 0 to 37, and each position picks both the thumbnail here and
     * the font file loaded there.
     */
    private BaseAdapter fontAdapter = new BaseAdapter() {

        // Turns a clicked view's id into an asset name, so id 5 shows Frame/f1_5.png in
        // backgroundImage. It depends on each view's id being its list position, which getView
        // sets.
        private View.OnClickListener thumbClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                AddTextActivity.this.backgroundImage.setImageBitmap(AddTextActivity.loadAssetBitmap(AddTextActivity.this, "Frame/f1_" + v.getId() + ".png"));
            }
        };

        // Fixed count. Each position from 0 to 37 needs a matching ThumbFrame/font_<n>.png asset,
        // or loadAssetBitmap returns null and the cell stays blank.
        public int getCount() {
            return 38;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewitem_square, null);
            ImageView pic = (ImageView) view.findViewById(R.id.imageFrame);
            // The thumbnail comes from the assets by position, so position 0 uses
            // ThumbFrame/font_0.png.
            pic.setImageBitmap(AddTextActivity.loadAssetBitmap(AddTextActivity.this, "ThumbFrame/font_" + position + ".png"));
            // The position is stored as the view id so that a click handler can recover which
            // entry it was from the view alone.
            pic.setId(position);
            return view;
        }
    };
    /**
     * Set by each scanFile call. Both callbacks reach the connection through this field rather
     * than a local variable.
     */
    MediaScannerConnection mediaScanner;
    /**
     * Holds the image stickers in the order they were added. Entries are added in addSticker and
     * taken out by the sticker's onRemove callback.
     */
    private ArrayList<View> stickers;
    /**
     * These four shadow values are always passed together to setShadowLayer, so changing any one
     * of them through a seek bar or the shadow colour dialog reapplies all four.
     */
    private int shadowColor = Color.BLACK;
    private int shadowDx = 5;
    private int shadowDy = 5;
    private int shadowRadius = 3;
    /**
     * The file path most recently resolved from a picked image in onActivityResult. It is
     * overwritten by each of request codes 1, 3 and 4.
     */
    private String selectedImagePath;

    /**
     * Uses a raw AsyncTask whose typed helpers are called from doInBackground and onPostExecute.
     * The constructor shows the progress dialog at once, so it has to be created on a thread that
     * can show UI, as the share and done handlers do.
     */
    public class SaveImageTask extends AsyncTask {
        Bitmap bitmap;
        private boolean shareResult;

        public SaveImageTask(Bitmap bitmap, boolean share) {
            this.bitmap = bitmap;
            this.shareResult = share;
            AddTextActivity.this.progressDialog = new ProgressDialog(AddTextActivity.this);
            AddTextActivity.this.progressDialog.setMessage("Saving..");
            AddTextActivity.this.progressDialog.show();
        }

        /**
         * Runs on the background thread. The only result is the shared savedImagePath field, which
         * is an empty string when saveBitmap fails.
         */
        protected Void saveImage(Void... params) {
            AddTextActivity.this.savedImagePath = AddTextActivity.this.saveBitmap(this.bitmap);
            return null;
        }

        /**
         * Dismisses the dialog and then ends the activity if the save failed or sharing was not
         * asked for. Only a successful save with share set to true opens a SEND chooser for the
         * PNG, and in that case the activity stays open.
         */
        protected void finishSave(Void result) {
            super.onPostExecute(result);
            AddTextActivity.this.progressDialog.dismiss();
            if (AddTextActivity.this.savedImagePath.equals("") || !this.shareResult) {
                AddTextActivity.this.finish();
                return;
            }
            Intent share = new Intent("android.intent.action.SEND");
            share.setType("image/*");
            share.putExtra("android.intent.extra.SUBJECT", "Subject Here");
            share.putExtra("android.intent.extra.TEXT", "Here is the share content body");
            // The stream extra is a file Uri built from the path saveBitmap returned, so it points
            // at the fixed PNG at the root of external storage.
            share.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(AddTextActivity.this.savedImagePath)));
            AddTextActivity.this.startActivity(Intent.createChooser(share, "Share via"));
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The AsyncTask entry point just forwards to saveImage. The cast works because the
            // share and done handlers both call execute with an empty Void array.
            return saveImage((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object obj) {
            // Forwards to finishSave on the main thread. saveImage always returns null, so the
            // value is null here.
            finishSave((Void) obj);
        }
    }

    /**
     * Returns null when the asset cannot be opened. It can also return null when BitmapFactory
     * cannot decode the data, so callers that pass the result to setImageBitmap end up showing
     * nothing.
     */
    public static Bitmap loadAssetBitmap(Context context, String fileName) {
        Bitmap bitmap = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (IOException e) {
            return bitmap;
        }
    }

    /**
     * The bitmap matches the view's current size, so the view must already be laid out.
     * Bitmap.createBitmap throws for a width or height of zero.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = view.getBackground();
        // A view with no background drawable gets a white fill, so its transparent areas come out
        // white. canvasLayout is given a transparent colour background in onCreate, so it takes
        // the first branch, and uncovered areas stay transparent in the saved PNG.
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Decodes twice. The first pass reads only the image bounds, and the second decodes with a
     * sample size so the result roughly fits dstWidth by dstHeight. RGB_565 drops alpha and uses
     * half the memory of ARGB_8888.
     */
    public static Bitmap decodeSampledBitmap(String pathName, int dstWidth, int dstHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        // If the file cannot be read, BitmapFactory reports -1 for both sizes. No branch then
        // changes the sample size from 1, and the second decode returns null.
        int origHeight = options.outHeight;
        int origWidth = options.outWidth;
        int inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        if (origHeight > dstHeight) {
            // Example: a 4000x3000 photo with a 1000x700 target gives round(3000/700) =
            // round(4.29) = 4. The width check on the next line then sees 4000/4 = 1000, which is
            // not greater than 1000, so 4 is kept.
            inSampleSize = Math.round(((float) origHeight) / ((float) dstHeight));
        }
        // When the width is still too large after dividing by the height factor, that factor is
        // replaced by the width ratio alone, not combined with it. BitmapFactory uses the sample
        // size rounded down to a power of two, so a value of 6 decodes as 4.
        options.inSampleSize = origWidth / inSampleSize > dstWidth ? Math.round(((float) origWidth) / ((float) dstWidth)) : inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    public static void requestStoragePermission(Activity activity) {
        // Only when the write permission is not granted are both permissions requested, with
        // request code 1. The call does not wait for the user's answer, so onCreate carries on
        // straight away.
        if (android.support.v4.content.a_2.b(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.a_2.a(activity, storagePermissions, 1);
        }
    }

    /**
     * Takes both kinds of sticker out of edit mode before putting v into it, so at most one
     * sticker shows its edit state afterwards. v must not be null, because setInEdit is called on
     * it.
     */
    private void setSelectedSticker(StickerView2 v) {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        if (selectedTextSticker != null) {
            selectedTextSticker.setInEdit(false);
        }
        selectedSticker = v;
        selectedSticker.setInEdit(true);
    }

    /**
     * The new sticker is added to canvasLayout, appended to stickers and selected. onRemove takes it
     * out of both the list and canvasLayout.
     */
    private void addSticker(Bitmap bmp) {
        final StickerView2 sticker = new StickerView2(this);
        sticker.setImageBitmap(bmp);
        // The listener captures this exact sticker, so onRemove removes the right view even after
        // stickers has been reordered.
        sticker.setOperationListener(new StickerView2.OperationListener() {
            @Override
            public void onRemove() {
                AddTextActivity.this.stickers.remove(sticker);
                AddTextActivity.this.canvasLayout.removeView(sticker);
            }

            @Override
            public void onSelect(StickerView2 v) {
                if (AddTextActivity.selectedTextSticker != null) {
                    AddTextActivity.selectedTextSticker.setInEdit(false);
                }
                // Not null here. A sticker can only fire onSelect after addSticker has created it,
                // and addSticker always selects the new sticker through setSelectedSticker.
                AddTextActivity.selectedSticker.setInEdit(false);
                AddTextActivity.selectedSticker = v;
                AddTextActivity.selectedSticker.setInEdit(true);
            }

            @Override
            public void onBringToFront(StickerView2 v) {
                // Only the stickers list is touched here, not the child order of canvasLayout. A
                // sticker that is already last is left where it is.
                int position = AddTextActivity.this.stickers.indexOf(v);
                if (position != AddTextActivity.this.stickers.size() - 1) {
                    AddTextActivity.this.stickers.add(AddTextActivity.this.stickers.size(), AddTextActivity.this.stickers.remove(position));
                }
            }
        });
        // Each sticker fills canvasLayout. Because it is added after textPreview, it draws above
        // the text and is included when captureView renders canvasLayout.
        this.canvasLayout.addView(sticker, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.stickers.add(sticker);
        setSelectedSticker(sticker);
    }

    // Stack blur over the RGB channels of a scaled copy; alpha is kept.
    public Bitmap blurBitmap(Bitmap sentBitmap, float scale, int radius) {
        // The blur runs on a copy scaled by scale, so a scale of 0.5 on a 900x900 input blurs and
        // returns a 450x450 bitmap. The input bitmap itself is never changed.
        int width = Math.round(((float) sentBitmap.getWidth()) * scale);
        int height = Math.round(((float) sentBitmap.getHeight()) * scale);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(sentBitmap, width, height, false);
        Bitmap bitmap = scaledBitmap.copy(scaledBitmap.getConfig(), true);
        // A radius below 1 returns null after the scaled copy has already been made. Callers have
        // to accept a null bitmap.
        if (radius < 1) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int wh = w * h;
        int[] pix = new int[wh];
        Log.e("pix", w + " " + h + " " + pix.length);
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int wm = w - 1;
        int hm = h - 1;
        // div is the window width, 2*radius+1. With radius 40, as onActivityResult uses, that is
        // 81 pixels.
        int div = radius + radius + 1;
        int[] r = new int[wh];
        int[] g = new int[wh];
        int[] b = new int[wh];
        int[] vmin = new int[Math.max(w, h)];
        // The triangle weights 1, 2, ..., radius+1, ..., 2, 1 add up to (radius+1)^2. For radius
        // 40 that is 41^2 = 1681. dv therefore maps any weighted sum from 0 to 255*1681 straight
        // to its average, so no division is needed per pixel.
        int divsum = (div + 1) >> 1;
        int divsum2 = divsum * divsum;
        int dvLength = divsum2 * 256;
        int[] dv = new int[dvLength];
        for (int i = 0; i < dvLength; i++) {
            dv[i] = i / divsum2;
        }
        // A circular buffer of div RGB triples holding the pixels currently inside the sliding
        // window. sp marks the slot of the centre pixel.
        int[][] stack = (int[][]) Array.newInstance(int.class, div, 3);
        int r1 = radius + 1;
        int yi = 0;
        int yw = 0;
        for (int y = 0; y < h; y++) {
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            // Fills the first window of the row, clamping at the edges: index -3 reads pixel 0,
            // and indexes past wm read the last pixel. The in-sums hold the right half of the
            // window, and the out-sums hold the left half including the centre.
            for (int i = -radius; i <= radius; i++) {
                int rgb = pix[Math.min(wm, Math.max(i, 0)) + yi];
                int[] sir = stack[i + radius];
                sir[0] = (rgb & 0xff0000) >> 16;
                sir[1] = (rgb & 0xff00) >> 8;
                sir[2] = rgb & 0xff;
                int rbs = r1 - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
            }
            int sp = radius;
            for (int x = 0; x < w; x++) {
                // The horizontal pass writes to the separate r, g and b arrays, not to pix,
                // because pix still has to supply unblurred neighbours for the rest of the row.
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];
                // Moving one pixel right takes one weight from every pixel on the left side. The
                // oldest stack slot then leaves the window, and its channel values are taken off
                // the out-sums.
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                int[] sir = stack[(sp - radius + div) % div];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                // The clamped index of the next incoming column is the same for every row, so it
                // is computed only while y is 0 and reused after that.
                if (y == 0) {
                    vmin[x] = Math.min(x + radius + 1, wm);
                }
                int rgb = pix[vmin[x] + yw];
                sir[0] = (rgb & 0xff0000) >> 16;
                sir[1] = (rgb & 0xff00) >> 8;
                sir[2] = rgb & 0xff;
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                // Adding the in-sums gives every pixel on the right side one more weight. The
                // pixel at the new centre then moves from the in-sums to the out-sums.
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                sp = (sp + 1) % div;
                sir = stack[sp % div];
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];
                yi++;
            }
            yw += w;
        }
        // The vertical pass runs the same sliding window down each column, reading the
        // horizontally blurred r, g and b values and writing the result back into pix.
        for (int x = 0; x < w; x++) {
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            // yp starts radius rows above the top. Math.max clamps those rows to row 0, so the top
            // edge repeats the first row, just as the horizontal pass repeats edge pixels.
            int yp = -radius * w;
            for (int i = -radius; i <= radius; i++) {
                yi = Math.max(0, yp) + x;
                int[] sir = stack[i + radius];
                sir[0] = r[yi];
                sir[1] = g[yi];
                sir[2] = b[yi];
                int rbs = r1 - Math.abs(i);
                rsum += r[yi] * rbs;
                gsum += g[yi] * rbs;
                bsum += b[yi] * rbs;
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
                // yp stops moving once i reaches hm, so in an image shorter than the radius the
                // window keeps reading the last row instead of running past the array.
                if (i < hm) {
                    yp += w;
                }
            }
            int sp = radius;
            yi = x;
            for (int y = 0; y < h; y++) {
                // Only the low 24 RGB bits are replaced. The pixel's original alpha byte is kept,
                // which is why transparent areas stay transparent after blurring.
                pix[yi] = pix[yi] & ~0xffffff | dv[rsum] << 16 | dv[gsum] << 8 | dv[bsum];
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                int[] sir = stack[(sp - radius + div) % div];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                if (x == 0) {
                    // Here vmin holds the start offset of the incoming row, (y+radius+1) clamped
                    // to the last row and multiplied by w. It is computed on the first column and
                    // reused for the others.
                    vmin[y] = Math.min(y + r1, hm) * w;
                }
                int p = vmin[y] + x;
                sir[0] = r[p];
                sir[1] = g[p];
                sir[2] = b[p];
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                sp = (sp + 1) % div;
                sir = stack[sp];
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];
                yi += w;
            }
        }
        Log.e("pix", w + " " + h + " " + pix.length);
        // The blurred pixels go into the mutable copy made at the start, which is returned as a
        // new bitmap.
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Resizes so the shorter side is 500 pixels, keeping the aspect with integer division, then
     * puts it on a white canvas with a border of borderThickness on every side. Example: 2000x1000
     * becomes 500x250, then 1000x500, and with a thickness of 20 the result is 1040x540.
     */
    public Bitmap addBorder(Bitmap src, int borderThickness) {
        Bitmap scaled = Bitmap.createScaledBitmap(src, 500, (src.getHeight() * 500) / src.getWidth(), false);
        // The first resize always sets the width to 500. A portrait image is already right after
        // that, so its second resize keeps the same size, while a landscape image is scaled up
        // again until its height is 500. A square image skips both branches.
        if (scaled.getWidth() < scaled.getHeight()) {
            scaled = Bitmap.createScaledBitmap(scaled, 500, (scaled.getHeight() * 500) / scaled.getWidth(), false);
        } else if (scaled.getWidth() > scaled.getHeight()) {
            scaled = Bitmap.createScaledBitmap(scaled, (scaled.getWidth() * 500) / scaled.getHeight(), 500, false);
        }
        Bitmap dest = Bitmap.createBitmap(scaled.getWidth() + (borderThickness * 2), scaled.getHeight() + (borderThickness * 2), scaled.getConfig());
        Canvas canvas = new Canvas(dest);
        // The white fill is what shows in the border strip around the image, since the image is
        // drawn at offset (borderThickness, borderThickness).
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(scaled, (float) borderThickness, (float) borderThickness, null);
        Log.d("bmp", scaled.getWidth() + "");
        return dest;
    }

    public String saveBitmap(Bitmap bitmap) {
        // Every save writes to the same file name at the root of external storage, so each save
        // replaces the previous one.
        File imagePath = new File(Environment.getExternalStorageDirectory(), "/temporary_new_cut_out_text_nova.png");
        try {
            FileOutputStream fos = new FileOutputStream(imagePath);
            try {
                // PNG is lossless, so the quality value of 100 has no effect. The media scan is
                // started only after the stream has been flushed and closed.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                scanFile(imagePath.toString());
                return imagePath.toString();
            } catch (Exception e) {
                e.printStackTrace();
                fos.close();
                return "";
            }
        } catch (Exception e) {
            // The outer catch covers a failed FileOutputStream open, for example without write
            // access, and a failing close in the inner handler. Both give an empty string, which
            // finishSave treats as failure.
            return "";
        }
    }

    public String getPathFromUri(Uri uri) {
        // Asks the content resolver for the _data column. A null cursor falls back to the Uri's
        // own path, which suits file Uris. getColumnIndexOrThrow throws IllegalArgumentException
        // when the provider has no such column.
        Cursor cursor = getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        cursor.close();
        return path;
    }

    /**
     * connect returns at once. The scan runs when the connection callback fires, and
     * onScanCompleted disconnects afterwards. Passing null as the MIME type leaves the type to be
     * inferred from the file extension.
     */
    public void scanFile(final String path) {
        this.mediaScanner = new MediaScannerConnection(this, new MediaScannerConnection.MediaScannerConnectionClient() {
            public void onMediaScannerConnected() {
                AddTextActivity.this.mediaScanner.scanFile(path, null);
                Log.i("msClient obj", "connection established");
            }

            public void onScanCompleted(String path, Uri uri) {
                AddTextActivity.this.mediaScanner.disconnect();
                Log.i("msClient obj", "scan completed");
            }
        });
        this.mediaScanner.connect();
    }

    void openColorPicker(boolean supportsAlpha) {
        yuku.ambilwarna.a_2 dialog = new yuku.ambilwarna.a_2(this, this.pickerColor, supportsAlpha, new yuku.ambilwarna.a_2.a_3() {
            public void a(yuku.ambilwarna.a_2 dialog) {
            }

            public void a(yuku.ambilwarna.a_2 dialog, int color) {
                // The chosen int goes through an eight-digit hex string and back. 0xff112233
                // becomes #ff112233 and parses to the same value. Only the text colour changes,
                // and the shadow fields are not touched.
                AddTextActivity.this.textPreview.setTextColor(Color.parseColor(String.format("#%08x", color)));
            }
        });
        dialog.d();
    }

    void openShadowColorPicker(boolean supportsAlpha) {
        yuku.ambilwarna.a_2 dialog = new yuku.ambilwarna.a_2(this, this.pickerColor, supportsAlpha, new yuku.ambilwarna.a_2.a_3() {
            public void a(yuku.ambilwarna.a_2 dialog) {
            }

            public void a(yuku.ambilwarna.a_2 dialog, int color) {
                // The chosen colour is stored in shadowColor before the shadow layer is reapplied,
                // so later moves of the radius or offset bars keep using it.
                AddTextActivity.this.shadowColor = Color.parseColor(String.format("#%08x", color));
                AddTextActivity.this.textPreview.setShadowLayer((float) AddTextActivity.this.shadowRadius, (float) AddTextActivity.this.shadowDx, (float) AddTextActivity.this.shadowDy, AddTextActivity.this.shadowColor);
            }
        });
        dialog.d();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 2000 for request 2000 just closes the activity. With result 4000, the 4000
        // is passed on to the caller before closing. These checks run before the RESULT_OK
        // branches, whatever else is in data.
        if (resultCode == 2000 && requestCode == 2000) {
            finish();
        }
        if (resultCode == 4000 && requestCode == 2000) {
            setResult(4000);
            finish();
        }
        // Every branch below expects data to carry a Uri, except request 2.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                Uri selectedImageUri = data.getData();
                Log.d("URI VAL", "selectedImageUri = " + selectedImageUri.toString());
                this.selectedImagePath = getPathFromUri(selectedImageUri);
                // getPathFromUri can return null, for example when the _data column is null. In
                // that case nothing is decoded and only a log line is printed.
                if (this.selectedImagePath != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(this.selectedImagePath);
                    float scale = ((float) bitmap.getWidth()) / ((float) bitmap.getHeight());
                    // Images wider than the screen are scaled to screenWidth with the aspect kept.
                    // Example: 2000x1000 on a 1080-wide screen gives scale 2.0 and a 1080x540
                    // bitmap.
                    if (bitmap.getWidth() > screenWidth) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, (int) (((float) screenWidth) / scale), false);
                    }
                    Log.d("Wid", screenWidth + "");
                    System.out.println("local image");
                } else {
                    System.out.println("picasa image!");
                }
            } else if (requestCode == 2) {
                // The camera button asked for the photo to be written to image.jpg at the root of
                // external storage. It is read back sampled towards 1000x700, given a 20-pixel
                // border and added as a sticker.
                addSticker(addBorder(decodeSampledBitmap(new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg").getAbsolutePath(), 1000, 700), 20));
            } else if (requestCode == 3) {
                Uri selectedImageUri = data.getData();
                Log.d("URI VAL", "selectedImageUri = " + selectedImageUri.toString());
                this.selectedImagePath = getPathFromUri(selectedImageUri);
                if (this.selectedImagePath != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(this.selectedImagePath);
                    // The picked image is forced to 900x900 whatever its aspect, then blurred with
                    // radius 40 at scale 1.0. The blur's lookup table then holds 41*41*256
                    // entries.
                    this.backgroundImage.setImageBitmap(blurBitmap(Bitmap.createScaledBitmap(bitmap, 900, 900, false), 1.0f, 40));
                    System.out.println("local image");
                } else {
                    System.out.println("picasa image!");
                }
            } else if (requestCode == 4) {
                Uri selectedImageUri = data.getData();
                Log.d("URI VAL", "selectedImageUri = " + selectedImageUri.toString());
                this.selectedImagePath = getPathFromUri(selectedImageUri);
                if (this.selectedImagePath != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(this.selectedImagePath);
                    float scale = ((float) bitmap.getWidth()) / ((float) bitmap.getHeight());
                    if (bitmap.getWidth() > screenWidth) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, (int) (((float) screenWidth) / scale), false);
                    }
                    // This is the path started by the brush button's gallery pick. After the width
                    // cap, addBorder still resizes the shorter side to 500, so the sticker always
                    // ends up that size plus the 20-pixel border.
                    addSticker(addBorder(bitmap, 20));
                    System.out.println("local image");
                } else {
                    System.out.println("picasa image!");
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.tempLayout = new RelativeLayout(this);
        setContentView(R.layout.activity_one_frame_free);
        // The permission prompt does not block onCreate. A save made before access is granted
        // fails inside saveBitmap and returns an empty path.
        requestStoragePermission(this);
        this.rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        this.rootLayout.setBackgroundColor(Color.parseColor("#e9e9e9"));
        // Defaults to 0 when the starting intent has no number_frame extra.
        final int frameNumber = getIntent().getIntExtra("number_frame", 0);
        this.backgroundImage = new ImageView(this);
        this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Background/background_1.png"));
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        this.topLayout = new LinearLayout(this);
        // (screenWidth*16)/16 is just screenWidth, so topLayout is a square the width of the
        // screen.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(screenWidth, (screenWidth * 16) / 16);
        this.topLayout.setX(0.0f);
        this.topLayout.setY((float) (screenHeight / 5));
        this.topLayout.setLayoutParams(params);
        this.topLayout.setBackgroundColor(Color.TRANSPARENT);
        // Frames 1 and 2 both load f1_1, and from 3 up to 51 frame n loads f1_(n-1). Any other
        // number, including the default 0, keeps the background_1.png set above.
        switch (frameNumber) {
            case 1:
            case 2:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_1.png"));
                break;
            case 3:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_2.png"));
                break;
            case 4:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_3.png"));
                break;
            case 5:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_4.png"));
                break;
            case 6:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_5.png"));
                break;
            case 7:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_6.png"));
                break;
            case 8:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_7.png"));
                break;
            case 9:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_8.png"));
                break;
            case 10:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_9.png"));
                break;
            case 11:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_10.png"));
                break;
            case 12:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_11.png"));
                break;
            case 13:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_12.png"));
                break;
            case 14:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_13.png"));
                break;
            case 15:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_14.png"));
                break;
            case 16:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_15.png"));
                break;
            case 17:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_16.png"));
                break;
            case 18:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_17.png"));
                break;
            case 19:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_18.png"));
                break;
            case 20:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_19.png"));
                break;
            case 21:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_20.png"));
                break;
            case 22:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_21.png"));
                break;
            case 23:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_22.png"));
                break;
            case 24:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_23.png"));
                break;
            case 25:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_24.png"));
                break;
            case 26:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_25.png"));
                break;
            case 27:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_26.png"));
                break;
            case 28:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_27.png"));
                break;
            case 29:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_28.png"));
                break;
            case 30:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_29.png"));
                break;
            case 31:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_30.png"));
                break;
            case 32:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_31.png"));
                break;
            case 33:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_32.png"));
                break;
            case 34:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_33.png"));
                break;
            case 35:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_34.png"));
                break;
            case 36:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_35.png"));
                break;
            case 37:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_36.png"));
                break;
            case 38:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_37.png"));
                break;
            case 39:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_38.png"));
                break;
            case 40:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_39.png"));
                break;
            case 41:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_40.png"));
                break;
            case 42:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_41.png"));
                break;
            case 43:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_42.png"));
                break;
            case 44:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_43.png"));
                break;
            case 45:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_44.png"));
                break;
            case 46:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_45.png"));
                break;
            case 47:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_46.png"));
                break;
            case 48:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_47.png"));
                break;
            case 49:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_48.png"));
                break;
            case 50:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_49.png"));
                break;
            case 51:
                this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_50.png"));
                break;
        }
        this.overlayLayout = new LinearLayout(this);
        ActionBar.LayoutParams overlayParams = new ActionBar.LayoutParams(screenWidth, (screenWidth * 16) / 16);
        this.overlayLayout.setX(0.0f);
        this.overlayLayout.setY(0.0f);
        this.overlayLayout.setLayoutParams(overlayParams);
        this.overlayLayout.setBackgroundColor(Color.parseColor("#98cfaf"));
        // canvasLayout is the region that captureView saves. It is as wide as the screen and 3/5
        // as tall, so 1080 wide gives 648 tall. Its transparent colour background means empty
        // areas stay transparent in the PNG.
        this.canvasLayout = (FrameLayout) findViewById(R.id.layout_view);
        this.canvasLayout.setY(0.0f);
        this.canvasLayout.setX(0.0f);
        this.canvasLayout.getLayoutParams().width = screenWidth;
        this.canvasLayout.getLayoutParams().height = (screenWidth * 3) / 5;
        this.canvasLayout.setBackgroundColor(Color.TRANSPARENT);
        // Tapping this image clears the edit mode of both kinds of sticker, the same way the share
        // button does before capturing.
        this.backgroundImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AddTextActivity.selectedSticker != null) {
                    AddTextActivity.selectedSticker.setInEdit(false);
                }
                if (AddTextActivity.selectedTextSticker != null) {
                    AddTextActivity.selectedTextSticker.setInEdit(false);
                }
            }
        });
        this.behindTextImage = new ImageView(this);
        this.behindTextImage.setScaleType(ImageView.ScaleType.FIT_XY);
        ActionBar.LayoutParams paramsBehindText = new ActionBar.LayoutParams(screenWidth, screenWidth);
        // The square is moved up by half the gap between its side and 3/4 of the width. With 1080
        // that is (1080-810)/2 = 135, so y = -135.
        this.behindTextImage.setY(-((screenWidth - ((screenWidth * 3) / 4)) / 2));
        this.behindTextImage.setX(0.0f);
        this.behindTextImage.setLayoutParams(paramsBehindText);
        // The asset name comes from the id_background_behind_text extra, defaulting to 0. A
        // missing asset makes loadAssetBitmap return null and leaves the image empty.
        this.behindTextImage.setImageBitmap(loadAssetBitmap(this, "Background/background_" + getIntent().getIntExtra("id_background_behind_text", 0) + ".jpg"));
        this.sizeLabel = new TextView(this);
        this.sizeLabel.setText("Size");
        // The labels sit at fixed fractions of the screen, for example 74% of the height, so that
        // they line up with the seek bars placed below at 75% and 68%.
        this.sizeLabel.setY((float) ((int) (((double) screenHeight) * 0.74d)));
        this.sizeLabel.setX((float) ((int) (((double) screenWidth) * 0.54d)));
        this.rootLayout.addView(this.sizeLabel);
        this.shadowLabel = new TextView(this);
        this.shadowLabel.setText("Shadow");
        this.shadowLabel.setY((float) ((int) (((double) screenHeight) * 0.74d)));
        this.shadowLabel.setX((float) ((int) (((double) screenWidth) * 0.04d)));
        this.rootLayout.addView(this.shadowLabel);
        this.shadowYLabel = new TextView(this);
        this.shadowYLabel.setText("ShadowY");
        this.shadowYLabel.setY((float) ((int) (((double) screenHeight) * 0.67d)));
        this.shadowYLabel.setX((float) ((int) (((double) screenWidth) * 0.54d)));
        this.rootLayout.addView(this.shadowYLabel);
        this.shadowXLabel = new TextView(this);
        this.shadowXLabel.setText("ShadowX");
        this.shadowXLabel.setY((float) ((int) (((double) screenHeight) * 0.67d)));
        this.shadowXLabel.setX((float) ((int) (((double) screenWidth) * 0.04d)));
        this.rootLayout.addView(this.shadowXLabel);
        SeekBar size = new SeekBar(this);
        // Progress from 0 to 200 goes straight to setTextSize, which counts in sp. The starting
        // progress of 70 matches the 70 set on textPreview, and a progress of 0 makes the text
        // size zero.
        size.setMax(200);
        size.setProgress(70);
        this.rootLayout.addView(size);
        RelativeLayout.LayoutParams paramsSize = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams((screenWidth * 48) / 100, screenHeight / 20));
        size.setY((float) ((int) (((double) screenHeight) * 0.75d)));
        size.setX((float) ((int) (((double) screenWidth) * 0.5d)));
        size.setLayoutParams(paramsSize);
        size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                AddTextActivity.this.textPreview.setTextSize((float) progress);
            }
        });
        SeekBar shadowRadiusSB = new SeekBar(this);
        // The radius bar runs from 0 to 20 and starts at 3, which matches the shadowRadius field.
        // Its listener only fires once the user changes it.
        shadowRadiusSB.setMax(20);
        shadowRadiusSB.setProgress(3);
        this.rootLayout.addView(shadowRadiusSB);
        RelativeLayout.LayoutParams paramsShadowRadius = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams((screenWidth * 48) / 100, screenHeight / 20));
        shadowRadiusSB.setY((float) ((int) (((double) screenHeight) * 0.75d)));
        shadowRadiusSB.setLayoutParams(paramsShadowRadius);
        shadowRadiusSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                AddTextActivity.this.shadowRadius = progress;
                AddTextActivity.this.textPreview.setShadowLayer((float) AddTextActivity.this.shadowRadius, (float) AddTextActivity.this.shadowDx, (float) AddTextActivity.this.shadowDy, AddTextActivity.this.shadowColor);
            }
        });
        SeekBar shadowDxSB = new SeekBar(this);
        // The offset is progress minus 15, so the 0 to 30 bar maps to -15 to 15, and progress 20
        // gives 5. The bar starts at 17, but shadowDx stays 5 until the bar is first moved.
        shadowDxSB.setMax(30);
        shadowDxSB.setProgress(17);
        this.rootLayout.addView(shadowDxSB);
        RelativeLayout.LayoutParams paramsShadowDx = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams((screenWidth * 48) / 100, screenHeight / 20));
        shadowDxSB.setY((float) ((int) (((double) screenHeight) * 0.68d)));
        shadowDxSB.setLayoutParams(paramsShadowDx);
        shadowDxSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                AddTextActivity.this.shadowDx = progress - 15;
                AddTextActivity.this.textPreview.setShadowLayer((float) AddTextActivity.this.shadowRadius, (float) AddTextActivity.this.shadowDx, (float) AddTextActivity.this.shadowDy, AddTextActivity.this.shadowColor);
            }
        });
        SeekBar shadowDySB = new SeekBar(this);
        // The same minus-15 mapping as the X bar, placed in the right half of the screen at x =
        // screenWidth/2.
        shadowDySB.setMax(30);
        shadowDySB.setProgress(17);
        this.rootLayout.addView(shadowDySB);
        RelativeLayout.LayoutParams paramsShadowDy = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams((screenWidth * 48) / 100, screenHeight / 20));
        shadowDySB.setX((float) ((int) (((double) screenWidth) * 0.5d)));
        shadowDySB.setY((float) ((int) (((double) screenHeight) * 0.68d)));
        shadowDySB.setLayoutParams(paramsShadowDy);
        shadowDySB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                AddTextActivity.this.shadowDy = progress - 15;
                AddTextActivity.this.textPreview.setShadowLayer((float) AddTextActivity.this.shadowRadius, (float) AddTextActivity.this.shadowDx, (float) AddTextActivity.this.shadowDy, AddTextActivity.this.shadowColor);
            }
        });
        this.textPreview = new TextView(this);
        this.textPreview.setText("Your name");
        this.textPreview.setTextSize(70.0f);
        this.textPreview.setTextColor(Color.BLACK);
        // The gravity dialog switches between RIGHT, CENTER and LEFT.
        this.textPreview.setGravity(Gravity.CENTER);
        this.textPreview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        // The starting font uses the same fonts/font_ori_<position> naming as list entry 0 of the
        // font list.
        this.textPreview.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/font_ori_0.otf"));
        // The shadow starts with radius 0 and offsets of 5 and 5. Any seek bar or the shadow
        // colour dialog then rebuilds it from the four shadow fields.
        this.textPreview.setShadowLayer(0.0f, 5.0f, 5.0f, Color.BLACK);
        this.textPreview.setLayoutParams(new ActionBar.LayoutParams(screenWidth, (screenWidth * 3) / 4));
        this.textPreview.setGravity(Gravity.CENTER);
        this.canvasLayout.addView(this.textPreview);
        this.brushButton = new Button(this);
        // Top buttons are screenHeight/12 tall with a 400:237 width to height ratio. On 1080x1920
        // that is 160 tall and 64000/237 = 270 wide, so with a 270-wide quarter each button is
        // centred at x offset (270-270)/2 = 0.
        ActionBar.LayoutParams brushParam = new ActionBar.LayoutParams(((screenHeight / 12) * 400) / 237, screenHeight / 12);
        this.brushButton.setX((float) (((screenWidth / 4) - (((screenHeight / 12) * 400) / 237)) / 2));
        this.brushButton.setY(0.0f);
        this.brushButton.setLayoutParams(brushParam);
        this.brushButton.setBackgroundResource(R.drawable.button_brush);
        this.brushButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Request 4 brings the picked image back through onActivityResult, where it is
                // capped to the screen width, bordered and added as a sticker.
                AddTextActivity.this.startActivityForResult(Intent.createChooser(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "Select Picture"), 4);
            }
        });
        this.cameraButton = new Button(this);
        this.cameraButton.setX((float) ((screenWidth / 4) + (((screenWidth / 4) - (((screenHeight / 12) * 400) / 237)) / 2)));
        this.cameraButton.setY(0.0f);
        this.cameraButton.setLayoutParams(brushParam);
        this.cameraButton.setBackgroundResource(R.drawable.button_brush);
        this.cameraButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // The photo is written to the file named in the output extra, not returned in
                // data, which is why the request 2 branch reads image.jpg directly.
                intent.putExtra("output", Uri.fromFile(new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg")));
                AddTextActivity.this.startActivityForResult(intent, 2);
            }
        });
        this.placeholderButton = new Button(this);
        this.placeholderButton.setX((float) ((((screenWidth / 4) - (((screenHeight / 12) * 400) / 237)) / 2) + (screenWidth / 2)));
        this.placeholderButton.setY(0.0f);
        this.placeholderButton.setLayoutParams(brushParam);
        this.placeholderButton.setBackgroundResource(R.drawable.button_brush);
        this.placeholderButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        this.shareButton = new Button(this);
        this.shareButton.setX((float) ((((screenWidth / 4) - (((screenHeight / 12) * 400) / 237)) / 2) + ((screenWidth * 3) / 4)));
        this.shareButton.setY(0.0f);
        this.shareButton.setLayoutParams(brushParam);
        this.shareButton.setBackgroundResource(R.drawable.button_brush);
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stickers leave edit mode before the capture, so the bitmap is drawn without
                // their edit state. The capture runs on the main thread, and only the file write
                // runs in the background.
                if (AddTextActivity.selectedSticker != null) {
                    AddTextActivity.selectedSticker.setInEdit(false);
                }
                if (AddTextActivity.selectedTextSticker != null) {
                    AddTextActivity.selectedTextSticker.setInEdit(false);
                }
                new SaveImageTask(AddTextActivity.captureView(AddTextActivity.this.canvasLayout), true).execute(new Void[0]);
            }
        });
        this.shadowButton = new Button(this);
        // The bottom buttons are a quarter of the width wide and 3/5 of that tall, aligned to the
        // screen bottom. On 1080x1920 that is 270x162 at y = 1758, with colour, shadow, gravity
        // and done at x = 0, 270, 540 and 810.
        ActionBar.LayoutParams paramBot = new ActionBar.LayoutParams(screenWidth / 4, ((screenWidth / 4) * 3) / 5);
        this.shadowButton.setX((float) (screenWidth / 4));
        this.shadowButton.setY((float) (screenHeight - (((screenWidth / 4) * 3) / 5)));
        this.shadowButton.setLayoutParams(paramBot);
        this.shadowButton.setBackgroundResource(R.drawable.btn_shadow);
        this.shadowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AddTextActivity.this.openShadowColorPicker(true);
            }
        });
        this.gravityButton = new Button(this);
        this.gravityButton.setX((float) (screenWidth / 2));
        this.gravityButton.setY((float) (screenHeight - (((screenWidth / 4) * 3) / 5)));
        this.gravityButton.setLayoutParams(paramBot);
        this.gravityButton.setBackgroundResource(R.drawable.btn_gravity);
        this.gravityButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each of the three dialog buttons only sets the gravity of textPreview. No other
                // text setting changes.
                android.support.v7.app.b dialog = new android.support.v7.app.b.a_2(AddTextActivity.this).b();
                dialog.setTitle("Text gravity");
                dialog.a(DialogInterface.BUTTON_POSITIVE, "RIGHT", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AddTextActivity.this.textPreview.setGravity(Gravity.RIGHT);
                    }
                });
                dialog.a(DialogInterface.BUTTON_NEGATIVE, "CENTER", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AddTextActivity.this.textPreview.setGravity(Gravity.CENTER);
                    }
                });
                dialog.a(DialogInterface.BUTTON_NEUTRAL, "LEFT", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AddTextActivity.this.textPreview.setGravity(Gravity.LEFT);
                    }
                });
                dialog.show();
            }
        });
        this.doneButton = new Button(this);
        this.doneButton.setX((float) ((screenWidth * 3) / 4));
        this.doneButton.setY((float) (screenHeight - (((screenWidth / 4) * 3) / 5)));
        this.doneButton.setLayoutParams(paramBot);
        this.doneButton.setBackgroundResource(R.drawable.btn_dont_green);
        this.doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With share set to false, finishSave closes the activity once the file is
                // written. execute returns at once, so the static flag and the preference below
                // are set before the save has finished, and whether or not it succeeds.
                new SaveImageTask(AddTextActivity.captureView(AddTextActivity.this.canvasLayout), false).execute(new Void[0]);
                VideoEditorActivity.pendingTextResult = true;
                SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(AddTextActivity.this).edit();
                prefEditor.putBoolean("com.nova.cutout.bubble_id.true", true);
                prefEditor.apply();
            }
        });
        HorizontalListView listview = (HorizontalListView) findViewById(R.id.listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Typeface font;
                // Positions 1, 3, 7 and 11 load .ttf files and every other position loads .otf, so
                // font_ori_<position> must exist with the matching extension.
                // Typeface.createFromAsset throws when the asset is missing.
                if (position == 1 || position == 3 || position == 7 || position == 11) {
                    font = Typeface.createFromAsset(AddTextActivity.this.getAssets(), "fonts/font_ori_" + position + ".ttf");
                } else {
                    font = Typeface.createFromAsset(AddTextActivity.this.getAssets(), "fonts/font_ori_" + position + ".otf");
                }
                AddTextActivity.this.textPreview.setTypeface(font);
            }
        });
        listview.setAdapter(this.fontAdapter);
        listview.setBackgroundColor(Color.parseColor("#e9e9e9"));
        // The list starts at 80% of the screen height, between the seek bars and the bottom button
        // row.
        listview.setY((float) ((int) (((double) screenHeight) * 0.8d)));
        this.textInputLayout = new LinearLayout(this);
        ActionBar.LayoutParams paramTextInput = new ActionBar.LayoutParams((int) (((double) screenWidth) * 0.95d), screenHeight / 5);
        // The input box is 95% of the width and centred. For 1080 that is 1026 wide at x = 54/2 =
        // 27. Its y of 3/5 of the width puts it just below canvasLayout, which is that tall.
        this.textInputLayout.setX((float) (((int) (((double) screenWidth) - (((double) screenWidth) * 0.95d))) / 2));
        this.textInputLayout.setY((float) ((screenWidth * 3) / 5));
        this.textInputLayout.setLayoutParams(paramTextInput);
        this.textInputLayout.setBackgroundResource(R.drawable.layout_shape);
        final EditText inputText = new EditText(this);
        inputText.setLayoutParams(paramTextInput);
        inputText.setHint("Enter your text here");
        inputText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit copies the whole field into the preview, so clearing the field leaves
                // the preview empty.
                AddTextActivity.this.textPreview.setText(inputText.getText());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        this.textInputLayout.addView(inputText);
        this.colorButton = new Button(this);
        this.colorButton.setX(0.0f);
        this.colorButton.setY((float) (screenHeight - (((screenWidth / 4) * 3) / 5)));
        this.colorButton.setLayoutParams(paramBot);
        this.colorButton.setBackgroundResource(R.drawable.btn_color);
        this.colorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AddTextActivity.this.openColorPicker(false);
            }
        });
        this.rootLayout.addView(this.shadowButton);
        this.rootLayout.addView(this.gravityButton);
        this.rootLayout.addView(this.colorButton);
        this.rootLayout.addView(this.doneButton);
        // Children are drawn in the order they are added. The bottom buttons go in first, then the
        // picture shown behind the text and the input box.
        this.rootLayout.addView(this.behindTextImage);
        this.rootLayout.addView(this.textInputLayout);
        // Later children draw on top. Removing and re-adding canvasLayout puts it above
        // behindTextImage and the input box, and the gallery, camera and share buttons above it.
        this.rootLayout.removeView(this.canvasLayout);
        this.rootLayout.addView(this.canvasLayout);
        this.rootLayout.addView(this.brushButton);
        this.rootLayout.addView(this.cameraButton);
        this.rootLayout.addView(this.shareButton);
        // The list is only used by addSticker, which runs from onActivityResult after onCreate has
        // finished, so creating it at the end of onCreate is early enough.
        this.stickers = new ArrayList<>();
        this.stickerManager = new StickerManager(this);
        this.stickerManager.setOnStickerTextListener(new StickerManager.OnStickerTextListener() {
            @Override
            public void applyText(View v, String text) {
                ((OverlayView) v).setText(text);
            }
        });
        // This colour fills the view behind its bitmap, so it shows wherever the frame image is
        // transparent or smaller than the view.
        this.backgroundImage.setBackgroundColor(Color.rgb(100, 100, 50));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // System.gc is only a request to the runtime, and when a collection happens is not
        // guaranteed.
        System.gc();
    }
}
