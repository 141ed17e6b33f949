package pelvolor.videobackgroundchanger.AppContent.Stickers;

import android.content.Context;
import android.view.View;

/**
 * Holds the listener that applies typed text to a text sticker.
 */
public class StickerManager {

    public interface OnStickerTextListener {
        void applyText(View v, String text);
    }

    private OnStickerTextListener onStickerTextListener;

    public StickerManager(Context context) {
    }

    public void setOnStickerTextListener(OnStickerTextListener listener) {
        onStickerTextListener = listener;
    }
}
