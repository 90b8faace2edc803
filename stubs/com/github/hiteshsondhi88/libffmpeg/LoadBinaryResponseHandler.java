// Stand-in for the Android ffmpeg wrapper's handler of loadBinary (see FFmpeg).
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    public void onSuccess() {
    }

    public void onFailure() {
    }
}
