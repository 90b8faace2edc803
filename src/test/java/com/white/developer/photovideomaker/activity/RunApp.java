/*
 * Runs the app end to end on the real video named by the video system property. It picks the video
 * through MainActivity, builds the trim screen from the Intent that MainActivity started, fakes
 * preparation with ffprobe's length, drags the thumbs to the from and to times, trims, and prints
 * what each step shows. from defaults to 00:00 and to defaults to 59:59, which lies past the end
 * of any video under an hour and so leaves the right thumb at the end.
 */
package com.white.developer.photovideomaker.activity;

import static com.white.developer.photovideomaker.activity.AppTest.length;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import com.white.developer.photovideomaker.R;
import com.white.developer.photovideomaker.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalTime;

// Starts the app under Robolectric and uses it as a person would; the README tells how.
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    private static float fraction(String time, double length) {
        // An mm:ss time becomes a fraction of the video; for example, 00:30 of a 120 s clip gives
        // 0.25. LocalTime.parse needs two-digit minutes and seconds.
        return (float) (LocalTime.parse("00:" + time).toSecondOfDay() / length);
    }

    @Test
    public void run() throws Exception {
        // Without the property, getProperty gives null and new File throws NullPointerException.
        File video = new File(System.getProperty("video"));
        double length = length(video.getPath());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnSelectVideo).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        VideotrimActivity trim = Robolectric.buildActivity(VideotrimActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The path is the one MainActivity stored, and the duration is ffprobe's seconds turned
        // into ms.
        AppTest.prepare(trim, Utils.video_path1, (int) (length * 1000));
        AppTest.drag(trim.findViewById(R.id.seek_bar_trim1), 0, fraction(System.getProperty("from", "00:00"), length));
        AppTest.drag(trim.findViewById(R.id.seek_bar_trim1), 1, fraction(System.getProperty("to", "59:59"), length));
        System.out.println("left right length: " + AppTest.labels(trim));
        trim.findViewById(R.id.btnstart).performClick();
        System.out.println("dialog: " + shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        AppTest.awaitFinish();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // If no output file was written, ffprobe prints nothing and parseDouble throws on null,
        // ending the run here.
        System.out.println("output: " + Utils.outputpath + ", " + length(Utils.outputpath) + " s");
        System.out.println("opened: " + shadowOf(trim).getNextStartedActivity().getComponent().getShortClassName());
    }
}
