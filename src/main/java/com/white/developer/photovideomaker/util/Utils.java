package com.white.developer.photovideomaker.util;

import com.white.developer.photovideomaker.activity.VideotrimActivity;

/**
 * The selection and the trim's output, shared between the screens.
 */
public class Utils {
    public static String video_path1;
    public static String temp_video_path1;
    public static String outputpath;

    // Reads as the trim bar's labels do, so that playback can stop where the right label says.
    public static String milliSecondsToTimer(int milliSeconds) {
        return VideotrimActivity.getTimeForTrackFormat(milliSeconds, true);
    }
}
