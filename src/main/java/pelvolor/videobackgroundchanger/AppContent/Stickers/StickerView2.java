package pelvolor.videobackgroundchanger.AppContent.Stickers;

import android.content.Context;

import pelvolor.videobackgroundchanger.AppContent.sticker.StickerView;

/**
 * The sticker with the add-text screen's listener: the delete control calls onRemove, and a touch
 * on the sticker calls onSelect and then onBringToFront. It has no duplicate control.
 */
public class StickerView2 extends StickerView {

    public interface OperationListener {
        void onRemove();

        void onSelect(StickerView2 stickerView);

        void onBringToFront(StickerView2 stickerView);
    }

    public StickerView2(Context context) {
        super(context);
        showDuplicate = false;
    }

    public void setOperationListener(final OperationListener listener) {
        setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteRequested() {
                listener.onRemove();
            }

            @Override
            public void onSelected(StickerView stickerView) {
                listener.onSelect(StickerView2.this);
                listener.onBringToFront(StickerView2.this);
            }

            @Override
            public void onDuplicateRequested(StickerView stickerView) {
            }
        });
    }
}
