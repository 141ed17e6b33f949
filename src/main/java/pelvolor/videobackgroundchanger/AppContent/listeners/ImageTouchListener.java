/*
 * Moves and scales the touched view itself. A first finger drags it by translation, and a second
 * finger switches to pinch zoom measured against the spacing and scale at that moment. Lifting any
 * finger stops both until the next first touch.
 */
package pelvolor.videobackgroundchanger.AppContent.listeners;

import android.view.MotionEvent;
import android.view.View;

/**
 * Zoom mode on the erase screen: one finger drags the view, two fingers pinch-zoom it.
 */
public class ImageTouchListener implements View.OnTouchListener {

    private static final int NONE = 0, DRAG = 1, ZOOM = 2;

    private int mode = NONE;
    private float lastRawX, lastRawY, startSpacing, startScale;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = DRAG;
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The scale when the second finger arrives is the base that each later spacing
                // ratio multiplies.
                mode = ZOOM;
                startSpacing = screenSpacing(view, event);
                startScale = view.getScaleX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Raw coordinates, because the local ones move along with the view.
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastRawX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastRawY);
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                } else if (mode == ZOOM && event.getPointerCount() > 1) {
                    // Example: a base scale of 1 and spacing growing from 200 to 300 pixels give
                    // 1.5. Both axes share the value, so the aspect ratio stays.
                    float scale = startScale * screenSpacing(view, event) / startSpacing;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // This also runs when one of two fingers lifts, so the remaining finger neither
                // drags nor zooms.
                mode = NONE;
                break;
        }
        // Consuming every event keeps the whole gesture coming to this listener.
        return true;
    }

    // Finger distance on screen: local coordinates shrink by the view's current scale.
    private float screenSpacing(View view, MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.hypot(dx, dy) * view.getScaleX();
    }
}
