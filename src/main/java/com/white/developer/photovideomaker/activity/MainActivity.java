/*
 * Lets the user pick a video through the system's content picker, turns the returned Uri into a
 * file path and opens VideotrimActivity. The request goes out from onClick and its answer comes
 * back in onActivityResult. The path travels through the static fields in Utils, not through the
 * Intent, so the trim screen reads whatever was stored last.
 */
package com.white.developer.photovideomaker.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.white.developer.photovideomaker.R;
import com.white.developer.photovideomaker.util.Utils;

/**
 * The launcher: asks the system for a video and opens the trim screen with it.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int PICK_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnSelectVideo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), PICK_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns here, so the selection in Utils keeps its previous
        // value.
        if (resultCode != RESULT_OK) return;
        Uri uri = data.getData();
        String path = uri.getPath();
        // The Uri's own path is the fallback, kept when the query gives no cursor or an empty one;
        // otherwise the DATA column of the first row replaces it.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) path = cursor.getString(0);
            cursor.close();
        }
        // Both fields get the same path, as the picker test checks.
        Utils.video_path1 = path;
        Utils.temp_video_path1 = path;
        startActivity(new Intent(this, VideotrimActivity.class));
    }
}
