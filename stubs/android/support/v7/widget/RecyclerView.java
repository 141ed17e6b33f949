/* Stand-in for the support library's RecyclerView: a scrolling vertical list that makes one row per adapter position. */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends ScrollView {
    private final LinearLayout rows;
    private a_2 adapter;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(a_2 adapter) {
        this.adapter = adapter;
        adapter.view = this;
        rebuild();
    }

    private void rebuild() {
        rows.removeAllViews();
        // Creates and binds a holder for every position at once, always with view type 0; the
        // support library's RecyclerView binds only visible rows and reuses holders.
        for (int i = 0; i < adapter.a(); i++) {
            x holder = adapter.a(rows, 0);
            adapter.a(holder, i);
            rows.addView(holder.itemView);
        }
    }

    public abstract static class a_2 {
        private RecyclerView view;

        public abstract int a();

        public abstract x a(ViewGroup parent, int viewType);

        public abstract void a(x holder, int position);

        public void notifyDataSetChanged() {
            if (view != null) {
                view.rebuild();
            }
        }
    }

    public abstract static class x {
        public final View itemView;

        public x(View itemView) {
            this.itemView = itemView;
        }
    }
}
