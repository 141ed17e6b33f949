/*
 * Adapts a list of AppItem to grid cells that show each app's name and icon. Each cell is inflated
 * from an exit or a splash layout depending on the exitStyle flag and is reused through a
 * ViewHolder kept in the view's tag.
 */
package pelvolor.videobackgroundchanger.SplashExit.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.c_2;
import com.b.a.g.e;

import java.util.ArrayList;

import pelvolor.videobackgroundchanger.R;
import pelvolor.videobackgroundchanger.SplashExit.model.AppItem;

public class AppListAdapter extends BaseAdapter {
    private Activity activity;
    ArrayList<AppItem> apps;
    boolean exitStyle;
    private LayoutInflater inflater;
    int screenWidth;


    /**
     * The list is kept by reference, so later changes to arrayList appear on the next getView
     * call.
     */
    public AppListAdapter(Activity activity, ArrayList<AppItem> arrayList, boolean exitStyle) {
        this.apps = new ArrayList<>();
        this.activity = activity;
        this.apps = arrayList;
        this.exitStyle = exitStyle;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return this.apps.size();
    }

    /**
     * Returns the position, not the AppItem. Callers that need the item index the list themselves,
     * as ExitActivity's click listener does.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        this.screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
        if (view == null) {
            // The flag is read only when a new cell is inflated. Recycled cells keep the layout
            // they were made with.
            if (this.exitStyle) {
                view = LayoutInflater.from(this.activity).inflate(R.layout.list_appstore_exit, viewGroup, false);
            } else {
                view = LayoutInflater.from(this.activity).inflate(R.layout.list_appstore_splash, viewGroup, false);
            }
            viewHolder = new ViewHolder();
            viewHolder.logo = view.findViewById(R.id.imglogo);
            viewHolder.name = view.findViewById(R.id.txtname);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.name.setText(this.apps.get(position).getAppName());
        viewHolder.name.setSelected(true);
        c_2.a(this.activity).f().a(this.apps.get(position).getIconLink()).a(new e().e().a(R.mipmap.ic_launcher)).a(viewHolder.logo);
        System.gc();
        return view;
    }

    static class ViewHolder {
        ImageView logo;
        TextView name;

        ViewHolder() {
        }
    }
}
