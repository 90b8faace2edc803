/*
 * Robolectric tests that drive the picker, trim and share screens through their views and check
 * the Utils fields, the labels, the player state and the intents started. VideotrimActivity is
 * opened with Utils.video_path1 set, and its preparation is faked by handing its VideoView's
 * OnPreparedListener a shadow player whose duration the test chooses. The trim test needs ffmpeg
 * and ffprobe on the PATH, since it makes its clip and measures the output with them. The static
 * helpers are shared with RunApp.
 */
package com.white.developer.photovideomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.white.developer.photovideomaker.R;
import com.white.developer.photovideomaker.libffmpeg.FileUtils;
import com.white.developer.photovideomaker.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * A path only: prepare registers its duration with ShadowMediaPlayer, so no file is read for
     * it.
     */
    private static final String CLIP = "/sdcard/clip.mp4";
    private VideotrimActivity activity;

    // The host's part: the player prepares the video.
    static void prepare(VideotrimActivity activity, String path, int ms) throws Exception {
        // Registering the media info is what lets prepare() succeed on the shadow player; the
        // prepared player is then passed to the activity's own listener, as the platform does once
        // loading ends.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        VideoView video = activity.findViewById(R.id.vvVideoView1);
        // The VideoView shadow keeps a duration of its own, so it is given the same ms as the
        // player.
        shadowOf(video).setDuration(ms);
        shadowOf(video).getOnPreparedListener().onPrepared(player);
    }

    // The first line that ffmpeg or ffprobe prints.
    static String run(String... command) throws Exception {
        // stderr is discarded, so only stdout counts; readLine gives null when the program printed
        // nothing there, as ffmpeg does while writing a file.
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        process.waitFor();
        return new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
    }

    static double length(String path) throws Exception {
        // With csv=p=0 ffprobe prints the container duration in seconds as one bare number, which
        // parseDouble reads.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path));
    }

    // A finger on the trim bar, from and to fractions of its track.
    static void drag(View bar, float from, float to) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // 24.5 and 48 follow TrimVideoSeek's 24-pixel thumbs; the extra half pixel adds a
            // little to the computed value so float rounding cannot truncate it to one below the
            // target. DOWN uses from, MOVE and UP use to, and fractions outside 0..1 land beyond
            // the track to test the clamping.
            float x = 24.5f + (bar.getWidth() - 48) * (i == 0 ? from : to);
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], x, 10, 0));
        }
    }

    static String labels(Activity activity) {
        // Start, end and length labels, such as 00:15 01:00 00:44 after the left thumb moves to
        // 26% of a minute: 15.6 s and 44.4 s both truncate.
        return text(activity, R.id.tvminduration1) + " " + text(activity, R.id.tvmaxduration1) + " "
                + text(activity, R.id.setduration);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void awaitFinish() throws InterruptedException {
        // Polls up to 600 times 50 ms, about 30 s, idling the main looper each time so that
        // results posted from the trim get handled, until the latest dialog closes.
        for (int i = 0; i < 600 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private TrimVideoSeek open(String path, int ms) throws Exception {
        Utils.video_path1 = path;
        // setup() runs create, start, post-create, resume and visible, so the selection is set
        // before the activity is built.
        activity = Robolectric.buildActivity(VideotrimActivity.class).setup().get();
        prepare(activity, path, ms);
        return activity.findViewById(R.id.seek_bar_trim1);
    }

    private void tick() {
        // Advances the paused main looper's clock by 100 ms, running whatever is due within it,
        // such as a posted position update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void assertPlaying(boolean playing) {
        assertEquals(playing, ((VideoView) activity.findViewById(R.id.vvVideoView1)).isPlaying());
        // The play button's background is its state: the pause icon while playing, the play icon
        // otherwise.
        assertEquals(playing ? R.drawable.ic_movie_pause : R.drawable.ic_movie_play,
                shadowOf(activity.findViewById(R.id.btnvideoPlay1).getBackground()).getCreatedFromResId());
    }

    @Test
    public void pickedVideoGoesIntoTheSelectionAndOpensTheTrimScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnSelectVideo).performClick();
        ShadowActivity shadow = shadowOf(main);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals("video/*", pick.getType());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file://" + CLIP)));
        assertEquals(CLIP + CLIP, Utils.video_path1 + Utils.temp_video_path1);
        assertEquals(VideotrimActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void preparedVideoSpansTheBar() throws Exception {
        open(CLIP, 125000);
        assertEquals(CLIP, shadowOf((VideoView) activity.findViewById(R.id.vvVideoView1)).getVideoPath());
        // 125 s formats as 02:05, and with the thumbs at both ends the length equals the whole
        // clip.
        assertEquals("00:00 02:05 02:05", labels(activity));
    }

    @Test
    public void draggingTheThumbsMovesThemAndTheLabels() throws Exception {
        TrimVideoSeek bar = open(CLIP, 60000);
        drag(bar, 0, 0.26f);
        assertEquals("00:15 01:00 00:44", labels(activity));
        // The right thumb, grabbed at the end, moves to 74%, 44.4 s, leaving 44.4 - 15.6 = 28.8 s,
        // shown as 00:28.
        drag(bar, 1, 0.74f);
        assertEquals("00:15 00:44 00:28", labels(activity));
    }

    @Test
    public void thumbsKeepAFifthApartAndInBoundsAndABlockedSliceIgnoresTouches() throws Exception {
        TrimVideoSeek bar = open(CLIP, 60000);
        // The left thumb is stopped a fifth of 60 s, 12 s, before the right one, at 48 s.
        drag(bar, 0, 1);
        assertEquals("00:48 01:00 00:12", labels(activity));
        drag(bar, 1, 1.5f);
        // Both drags overshoot the track: the right thumb is caught at 60 s, and the left one,
        // nearer to 80% because it sits at 48 s, is caught at 0.
        drag(bar, 0.8f, -1);
        assertEquals("00:00 01:00 01:00", labels(activity));
        // Touches are now refused, so this drag leaves the labels as they were.
        bar.setSliceBlocked(true);
        drag(bar, 0, 0.5f);
        assertEquals("00:00 01:00 01:00", labels(activity));
    }

    @Test
    public void playStartsAtTheLeftThumbFollowsThePositionAndPausesAtTheRightLabel() throws Exception {
        TrimVideoSeek bar = open(CLIP, 60000);
        bar.setLeftProgress(10000);
        bar.setRightProgress(25000);
        View play = activity.findViewById(R.id.btnvideoPlay1);
        play.performClick();
        assertPlaying(true);
        tick();
        tick();
        // After the updater has run, the label and the position bar show 10 s, the left thumb
        // where play started.
        assertEquals("00:10", text(activity, R.id.txtDuration1));
        assertEquals(10000, ((SeekBar) activity.findViewById(R.id.seekVideo1)).getProgress());
        play.performClick();
        assertPlaying(false);

        play.performClick();
        VideoView video = activity.findViewById(R.id.vvVideoView1);
        // 24 s formats as 00:24, unlike the right label's 00:25, so play goes on; 25.5 s formats
        // as 00:25, matches it and stops play.
        video.seekTo(24000);
        tick();
        assertPlaying(true);
        video.seekTo(25500);
        tick();
        assertPlaying(false);
    }

    @Test
    public void releasingThePositionBarSeeksThereAndRestartsTheUpdates() throws Exception {
        open(CLIP, 60000);
        SeekBar seek = activity.findViewById(R.id.seekVideo1);
        seek.setMax(60000);
        seek.setProgress(30000);
        // Called directly, as the SeekBar does on release; the video jumps to the bar's 30 s and
        // the next tick shows it in the label.
        activity.onStopTrackingTouch(seek);
        assertEquals(30000, ((VideoView) activity.findViewById(R.id.vvVideoView1)).getCurrentPosition());
        tick();
        assertEquals("00:30", text(activity, R.id.txtDuration1));
    }

    @Test
    public void trimCopiesTheRangeIntoANewFileAndOpensTheShareScreen() throws Exception {
        String clip = Files.createTempDirectory("clip") + "/clip.mp4";
        // A 20 s 160x120 test pattern with a sine tone, encoded as MPEG-4 with a keyframe every 10
        // frames, one per second at 10 fps.
        run("ffmpeg", "-f", "lavfi", "-i", "testsrc=d=20:s=160x120:r=10", "-f", "lavfi", "-i", "sine=d=20",
                "-c:v", "mpeg4", "-g", "10", clip);
        TrimVideoSeek bar = open(clip, 20000);
        bar.setLeftProgress(4000);
        bar.setRightProgress(10000);
        activity.findViewById(R.id.btnstart).performClick();
        // The progress dialog shows while the command runs; awaitFinish waits until it closes.
        assertEquals("Loading Video...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        awaitFinish();
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertEquals(ShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        File output = new File(Utils.outputpath);
        assertEquals(FileUtils.APP_DIRECTORY, output.getParentFile());
        // The name is Vid_, eight digits, an underscore, six digits and .mp4.
        assertTrue(output.getName().matches("Vid_\\d{8}_\\d{6}\\.mp4"));
        // 4 s to 10 s gives a 6 s file, allowed to be off by up to 0.6 s.
        assertEquals(6, length(output.getPath()), 0.6);

        // No file exists at this path: preparation is still faked, but the trim command fails, so
        // a failure toast shows and no screen opens.
        open(clip + "x", 20000);
        activity.findViewById(R.id.btnstart).performClick();
        awaitFinish();
        assertEquals("Trim failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void trimWithNoVideoSaysSelectVideo() {
        Utils.video_path1 = null;
        activity = Robolectric.buildActivity(VideotrimActivity.class).setup().get();
        activity.findViewById(R.id.btnstart).performClick();
        assertEquals("Select video..", ShadowToast.getTextOfLatestToast());
        // With no selection the trim button only toasts, and no dialog is ever created.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void shareScreenShowsTheTrimmedVideoAndSharesIt() {
        // Only the path is used: the view and the intent just carry it, so no file need exist.
        Utils.outputpath = "/sdcard/Videotrim/Vid_20261218_000000.mp4";
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        assertEquals(Utils.outputpath, shadowOf((VideoView) share.findViewById(R.id.vvShareVideo)).getVideoPath());
        share.findViewById(R.id.btnshare).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " video/mp4", send.getAction() + " " + send.getType());
        assertEquals(Uri.parse("file://" + Utils.outputpath), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void replaceAndBackIconKeepTheSelectionAndTheBackKeyClearsIt() throws Exception {
        // 0 stands for the back key; each pass opens a fresh activity and starts playing before
        // leaving.
        for (int id : new int[]{R.id.layreplaceVideo, R.id.ic_back, 0}) {
            open(CLIP, 60000);
            activity.findViewById(R.id.btnvideoPlay1).performClick();
            if (id == 0) activity.onBackPressed();
            else activity.findViewById(id).performClick();
            assertTrue(activity.isFinishing());
            // The back key clears the selection, while the replace and back icons leave it set.
            assertEquals(id == 0 ? null : CLIP, Utils.video_path1);
            activity.onDestroy();
            tick();
            // Nothing stays scheduled on the main looper after onDestroy and a tick, so no
            // position update is left running.
            assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        }
    }
}
