/*
 * Data changes only mark the rows stale, and the next onLayout rebuilds one child per adapter row.
 * Each layout then places the children in a strip from x 0 and clamps the scroll to the strip's
 * width. Every touch passes through trackDrag, which tells a sideways drag from a tap. A drag
 * changes scrollX, and a tap is turned into a content x coordinate and reported through
 * performItemClick.
 */
package pelvolor.videobackgroundchanger.AppContent.Views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays all of its adapter's rows out side by side (each row its own width, the list's height)
 * and scrolls them sideways by drag. A tap calls the item-click listener with the row's position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private boolean dataChanged;
    private int contentWidth;
    private float downX, lastX;
    private boolean dragging;
    private final int touchSlop;

    /**
     * A change or invalidation only flags the rows and asks for layout; the rebuild itself happens
     * in onLayout.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first so only the current one can trigger rebuilds; the
        // scroll is then reset and a rebuild is forced.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        scrollTo(0, 0);
        observer.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (adapter == null) {
            return;
        }
        if (dataChanged) {
            // Rows are created fresh with no convertView, so every data change replaces all
            // children. A row without its own params gets its content width and the full height,
            // and passing true to addViewInLayout keeps these additions from requesting another
            // layout.
            removeAllViewsInLayout();
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
            dataChanged = false;
        }
        int height = bottom - top;
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Example: rows measured 100, 120 and 80 wide get lefts 0, 100 and 220, and
            // contentWidth becomes 300.
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, child.getLayoutParams().width),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(x, 0, x + child.getMeasuredWidth(), height);
            x += child.getMeasuredWidth();
        }
        contentWidth = x;
        scrollTo(clampScroll(getScrollX()), 0);
    }

    private int clampScroll(int scrollX) {
        // With content 300 and width 200 the range is 0 to 100. With content 150 the upper bound
        // is -50 and the result is 0, so short content never scrolls.
        return Math.max(0, Math.min(scrollX, contentWidth - getWidth()));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Takes the gesture from a clickable row once it turns into a sideways drag.
        trackDrag(event);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackDrag(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && dragging) {
            // lastX stays at the down point until dragging starts, so the first step also covers
            // the slop distance. Moving the finger left raises scrollX.
            scrollTo(clampScroll(getScrollX() + (int) (lastX - event.getX())), 0);
            lastX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && !dragging) {
            // Example: scrollX 100 and a tap at x 30 give content x 130, inside the row spanning
            // 100 to 220, so position 1 is clicked.
            clickAt(event.getX() + getScrollX());
        }
        return true;
    }

    private void trackDrag(MotionEvent event) {
        // A drag begins once the finger is more than touchSlop from the down point along x, and
        // only the next down resets it.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = event.getX();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
            dragging = true;
        }
    }

    private void clickAt(float contentX) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (contentX >= child.getLeft() && contentX < child.getRight()) {
                performItemClick(child, i, adapter.getItemId(i));
                return;
            }
        }
    }
}
