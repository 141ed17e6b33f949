/*
 * Binds a list of file paths to RecyclerView rows that show a thumbnail and the file name. Taps on
 * the thumbnail, share and delete views are forwarded with the row position to a
 * CreationActionListener. The row count comes from filePaths, which is held by reference, and rows
 * are inflated from mycreation_items.
 */
package pelvolor.videobackgroundchanger.SplashExit.adapter;

import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.c_2;
import com.b.a.g.e;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import pelvolor.videobackgroundchanger.R;
import pelvolor.videobackgroundchanger.SplashExit.parser.ApiConfig;

public class CreationAdapter extends RecyclerView.a_2 {
    SparseBooleanArray checkedStates;
    Context context;
    ArrayList<String> filePaths;
    ArrayList<String> items = new ArrayList<>();
    CreationActionListener listener;
    private static LayoutInflater sInflater;

    /**
     * Implemented by the host. Each method receives the position captured when the row was last
     * bound.
     */
    public interface CreationActionListener {
        void onPreview(int position);

        void onShare(int position);
        void onDelete(int position);
    }

    @Override
    public int a() {
        // The count is taken from filePaths, not from items.
        return this.filePaths.size();
    }

    public CreationAdapter(Context context, CreationActionListener creationActionListener, ArrayList<String> arrayList) {
        this.context = context;
        this.listener = creationActionListener;
        this.filePaths = arrayList;
        this.checkedStates = new SparseBooleanArray(this.items.size());
    }

    /**
     * The RecyclerView create and bind hooks delegate to createViewHolder and bindItem, which the
     * casts rely on.
     */
    @Override
    public RecyclerView.x a(ViewGroup viewGroup, int viewType) {
        return createViewHolder(viewGroup, viewType);
    }

    @Override
    public void a(RecyclerView.x holder, int position) {
        bindItem((CreationViewHolder) holder, position);
    }

    public CreationViewHolder createViewHolder(ViewGroup viewGroup, int viewType) {
        return new CreationViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mycreation_items, viewGroup, false));
    }



    /**
     * The listeners capture the position given at bind time. After the list changes, rows must be
     * rebound before taps report current positions.
     */
    public void bindItem(final CreationViewHolder holder, final int position) {
        c_2.b(this.context).a(this.filePaths.get(position)).a(new e().e().a(R.mipmap.ic_launcher)).a(holder.thumbnail);
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CreationAdapter.this.listener.onPreview(position);
            }
        });
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CreationAdapter.this.listener.onShare(position);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CreationAdapter.this.listener.onDelete(position);
            }
        });
        File file = Environment.getExternalStorageDirectory();
        File folder = new File(file.getAbsolutePath() + "/" + ApiConfig.folderName);

        String timeStamp = new SimpleDateFormat( "yyyyMMdd_HHmmss" ).format( new Date());
        File imageFile = new File(folder, timeStamp+".jpg");
        imageFile.renameTo(imageFile);

        String imageName = timeStamp+".jpg";
        holder.displayName = ApiConfig.folderName + " "+imageName;

        // Shows the text after the last slash, so /sdcard/App/clip.mp4 gives clip.mp4. A path with
        // no slash is shown whole, because lastIndexOf returns -1 and substring then starts at 0.
        String fileName = this.filePaths.get(position).substring(filePaths.get(position).lastIndexOf("/") + 1);
        holder.nameText.setText(fileName);
    }

    /**
     * Holds the row's thumbnail, share, delete and name views, looked up once when the row is
     * inflated.
     */
    public class CreationViewHolder extends RecyclerView.x {
        String displayName;
        ImageView thumbnail;
        ImageView shareButton;
        ImageView deleteButton;
        TextView nameText;


        public CreationViewHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.iv_creationimage);
            this.shareButton = (ImageView) view.findViewById(R.id.imgShare);
            this.deleteButton = (ImageView) view.findViewById(R.id.imgDelete);

            this.nameText = (TextView) view.findViewById(R.id.imagename);

        }
    }
}
