/* Stand-in for the AmbilWarna colour picker: a dialog with R, G, B (and alpha) sliders over a swatch. */
package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class a_2 {
    private static final int[] TINTS = {Color.GRAY, Color.RED, Color.GREEN, Color.BLUE};
    private final SeekBar[] bars = new SeekBar[4];
    private final AlertDialog dialog;

    public interface a_3 {
        void a(a_2 picker);

        void a(a_2 picker, int color);
    }

    /** Without alpha the chosen colour is opaque. */
    public a_2(Context context, int color, boolean supportsAlpha, final a_3 listener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 0);
        final View swatch = new View(context);
        layout.addView(swatch, LinearLayout.LayoutParams.MATCH_PARENT, 120);
        int[] parts = {supportsAlpha ? Color.alpha(color) : 255, Color.red(color), Color.green(color), Color.blue(color)};
        // AmbilWarna picks through a hue strip and a saturation/value square, while this stub
        // gives one 0–255 slider per channel instead.
        for (int i = 0; i < 4; i++) {
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            bars[i].setProgress(parts[i]);
            bars[i].setProgressTintList(ColorStateList.valueOf(TINTS[i]));
            bars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    swatch.setBackgroundColor(color());
                }

                public void onStartTrackingTouch(SeekBar bar) {
                }

                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
            if (i > 0 || supportsAlpha) {
                layout.addView(bars[i]);
            }
        }
        swatch.setBackgroundColor(color());
        dialog = new AlertDialog.Builder(context).setView(layout)
                .setPositiveButton(android.R.string.ok, (d, which) -> listener.a(this, color()))
                .setNegativeButton(android.R.string.cancel, (d, which) -> listener.a(this))
                .setOnCancelListener(d -> listener.a(this))
                .create();
    }

    private int color() {
        return Color.argb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress(), bars[3].getProgress());
    }

    public void d() {
        dialog.show();
    }
}
