/*
 * Supplies one square thumbnail row per string in items and reuses recycled rows. The row at
 * selectedPosition is marked by painting its image background in FRAME_COLOR around a fixed
 * padding.
 */
package pelvolor.videobackgroundchanger.AppContent.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.b.a.c_2;

import java.util.ArrayList;

import pelvolor.videobackgroundchanger.R;

/**
 * One thumbnail per background video, loaded from its image URL. The selected one gets a
 * coloured frame.
 */
public class VideoThumbAdapter extends BaseAdapter {

    private static final int FRAME_COLOR = 0xffac3342;

    private final Context context;
    private final int framePadding;
    private ArrayList<String> items = new ArrayList<>();
    /**
     * Starts at 0, so the first row is framed until another position is set. Setting it does not
     * refresh the rows by itself.
     */
    private int selectedPosition;

    public VideoThumbAdapter(Context context) {
        this.context = context;
        // Four density-independent pixels turned into pixels, for example 8 at density 2.
        framePadding = Math.round(4 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The list is kept as passed, and the change notice makes the list view rebuild its rows.
     */
    public void setItems(ArrayList<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.viewitem_square, parent, false);
        ImageView imageView = (ImageView) row.findViewById(R.id.imageFrame);
        // The padding lets the background show around the picture as the frame.
        imageView.setPadding(framePadding, framePadding, framePadding, framePadding);
        // This is set on every call, so a recycled row never keeps an earlier frame.
        imageView.setBackgroundColor(position == selectedPosition ? FRAME_COLOR : Color.TRANSPARENT);
        c_2.b(context).a(items.get(position)).a(new com.b.a.g.e().e().a(R.mipmap.ic_launcher)).a(imageView);
        return row;
    }
}
