/*
 * Loops the video at the path in link_photo_es and offers a share chooser for it. shareVideo is
 * also called from the creations list.
 */
package pelvolor.videobackgroundchanger.SplashExit.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.c;
import android.view.View;
import android.widget.VideoView;

import java.io.File;

import pelvolor.videobackgroundchanger.R;

/**
 * Plays the video named by the link_photo_es extra and shares it.
 */
public class ShareActivity extends c {
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_share);
        final String path = getIntent().getStringExtra("link_photo_es");
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // Looping is set on the player once it exists, which is only after preparation.
                mp.setLooping(true);
            }
        });
        // VideoView begins playback once the path is prepared.
        videoView.setVideoPath(path);
        videoView.start();
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareVideo(ShareActivity.this, path);
            }
        });
    }

    static void shareVideo(android.content.Context context, String path) {
        // Sends the file as a video/mp4 stream through a chooser, so the user picks the receiving
        // app.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/mp4");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        context.startActivity(Intent.createChooser(share, "Share via"));
    }
}
