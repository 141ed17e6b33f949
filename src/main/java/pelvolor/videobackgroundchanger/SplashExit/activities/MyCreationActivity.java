/*
 * At creation, builds a sorted list of the .mp4 paths in the creations folder on external storage.
 * Each row's preview, share and delete actions then act on its file by position.
 */
package pelvolor.videobackgroundchanger.SplashExit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.c;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import pelvolor.videobackgroundchanger.R;
import pelvolor.videobackgroundchanger.SplashExit.adapter.CreationAdapter;
import pelvolor.videobackgroundchanger.SplashExit.parser.ApiConfig;

/**
 * Lists the videos the editor saved in ApiConfig.folderName, to preview, share or delete.
 */
public class MyCreationActivity extends c implements CreationAdapter.CreationActionListener {
    private ArrayList<String> paths = new ArrayList<>();
    private CreationAdapter adapter;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_my_creation);
        File[] files = new File(Environment.getExternalStorageDirectory(), ApiConfig.folderName).listFiles();
        // listFiles gives null when the folder is missing or unreadable, which leaves the list
        // empty.
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".mp4")) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        // This is plain string order; all paths share one folder, so it amounts to file-name
        // order.
        Collections.sort(paths);
        adapter = new CreationAdapter(this, this, paths);
        ((RecyclerView) findViewById(R.id.rvCreations)).setAdapter(adapter);
    }

    public void onPreview(int position) {
        startActivity(new Intent(this, ShareActivity.class).putExtra("link_photo_es", paths.get(position)));
    }

    public void onShare(int position) {
        ShareActivity.shareVideo(this, paths.get(position));
    }

    public void onDelete(int position) {
        // The path leaves the list before its file is deleted, and the notice lets later rows
        // shift to their new positions.
        new File(paths.remove(position)).delete();
        adapter.notifyDataSetChanged();
    }
}
