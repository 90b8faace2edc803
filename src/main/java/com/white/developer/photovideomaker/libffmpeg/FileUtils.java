package com.white.developer.photovideomaker.libffmpeg;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    // The folder for trimmed videos, directly under the external storage directory.
    public static final File APP_DIRECTORY = new File(Environment.getExternalStorageDirectory(), "Videotrim");
}
