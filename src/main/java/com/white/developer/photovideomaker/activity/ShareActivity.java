/*
 * Plays the file named by Utils.outputpath as soon as the screen is created, and on the share
 * button sends that same file to other apps through the system chooser. It relies on the trim step
 * having set Utils.outputpath before this screen starts.
 */
package com.white.developer.photovideomaker.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.VideoView;

import com.white.developer.photovideomaker.R;
import com.white.developer.photovideomaker.util.Utils;

import java.io.File;

/**
 * Shows the trimmed video and shares it with other apps.
 */
public class ShareActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        VideoView vvShareVideo = findViewById(R.id.vvShareVideo);
        vvShareVideo.setVideoPath(Utils.outputpath);
        vvShareVideo.start();
        findViewById(R.id.btnshare).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/mp4");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Utils.outputpath)));
        startActivity(Intent.createChooser(share, "Share video"));
    }
}
