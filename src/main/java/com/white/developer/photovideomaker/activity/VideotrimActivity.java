/*
 * Lets the user preview the video whose path is in Utils.video_path1, choose a start and end with
 * the TrimVideoSeek bar, and cut that range into a new timestamped mp4 before opening
 * ShareActivity. onCreate loads the FFmpeg binary, binds views and loads the video, and onPrepared
 * then sizes the trim bar to the clip. The trim bar listener writes the thumb positions as mm:ss
 * labels. The start button parses those labels back to seconds and runs TrimVideo, whose
 * background thread blocks in execFFmpegBinary until FFmpeg finishes. Two self-reposting loops,
 * one on mHandler and one on the trim bar, keep the player and its controls in sync.
 */
package com.white.developer.photovideomaker.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.white.developer.photovideomaker.R;
import com.white.developer.photovideomaker.libffmpeg.FileUtils;
import com.white.developer.photovideomaker.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

public class VideotrimActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private static final String TAG = "cut";
    int Value=2;
    TextView layreplaceVideo;
    private VideoView vvVideoView;
    private ImageView btnvideoPlay;
    private TextView txtDuration,videoname,setduration;
    private SeekBar seekVideo;
    private TrimVideoSeek seek_bar_trim;
    private TextView textViewLeft;
    private TextView textViewRight;
    private ImageView btnstart;
    private String start1;
    private String end1;
    private long start,end;
    private long total_time;
    private ImageView ic_back;
    FFmpeg ffmpeg;
    String Speed;
    private final Handler mHandler = new Handler();
    private Runnable onEverySecond = new EverySecondRunnable();
    private int selectedId;

    private void loadFFMpegBinary() {
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                }
            });
        } catch (FFmpegNotSupportedException e) {
        }
    }

    /**
     * Turns FFmpeg's callback API into a blocking call that returns true only if onSuccess ran.
     * The boolean array lets the anonymous handler write a result the method can read. The latch
     * holds the calling thread until onFinish, so this must run off the main thread;
     * TrimVideo.doInBackground calls it there. If a command is already running or the wait is
     * interrupted, the method returns whatever succeeded holds at that moment, normally false.
     */
    private boolean execFFmpegBinary(final String[] command) {
        final boolean[] succeeded = {false};
        final CountDownLatch finished = new CountDownLatch(1);
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                }
                @Override
                public void onSuccess(String s) {
                    succeeded[0] = true;
                }
                @Override
                public void onProgress(String s) {
                    Log.d(TAG, "Started command : ffmpeg " + command);
                }
                @Override
                public void onStart() {
                    Log.d(TAG, "Started command : ffmpeg " + command);
                }
                @Override
                public void onFinish() {
                    Log.d(TAG, "Finished command : ffmpeg " + command);
                    finished.countDown();
                }
            });
            // Waits here; without it the method would return before onSuccess could set the flag.
            finished.await();
        } catch (FFmpegCommandAlreadyRunningException e) {
        } catch (InterruptedException e) {
        }
        return succeeded[0];
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videotrim);
        ffmpeg = FFmpeg.getInstance(getApplicationContext());
        loadFFMpegBinary();
        bindView();
        setVideoView();

    }
    /**
     * Does nothing but log when no video was chosen, so the trim bar is never configured in that
     * case.
     */
    private void setVideoView(){
        if(Utils.video_path1 != null){
            videoname.setText("abd");
            vvVideoView.setVideoURI(Uri.parse(Utils.video_path1));
            setSeek();
        }else{
            Log.i(TAG,"video does not selected...");
        }

    }

    private  void setSeek(){
        // The listener is attached before the path is set again, so onPrepared can configure the
        // trim bar from the player's duration.
        vvVideoView.setOnPreparedListener(new PreparedListener());
        vvVideoView.setVideoPath(Utils.video_path1);

    }
    /**
     * Formats milliseconds as minutes:seconds and drops any leftover milliseconds. For example,
     * 125000 gives minutes 2 and seconds 5, which is "02:05" with the zero flag. Minutes are not
     * wrapped into hours, so 3725000 ms gives "62:05".
     */
    public static String getTimeForTrackFormat(int timeInMills, boolean isAddZeroToMin) {
        String finalTimerString = "";
        String secondsString = "";
        String minutesString = "";

        int minutes = timeInMills / (1000 * 60);
        int seconds = (timeInMills - (minutes * 60 * 1000)) / 1000;
        if (minutes < 10 && isAddZeroToMin) {
            minutesString = "0" + minutes;
        } else {
            minutesString = "" + minutes;
        }
        finalTimerString = minutesString + ":";

        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        finalTimerString = finalTimerString + secondsString;

        return finalTimerString;
    }
    private void bindView() {
        layreplaceVideo = findViewById(R.id.layreplaceVideo);
        vvVideoView = findViewById(R.id.vvVideoView1);
        btnvideoPlay = findViewById(R.id.btnvideoPlay1);
        txtDuration =  findViewById(R.id.txtDuration1);
        seekVideo =  findViewById(R.id.seekVideo1);
        seek_bar_trim=  findViewById(R.id.seek_bar_trim1);
        textViewLeft=  findViewById(R.id.tvminduration1);
        textViewRight=  findViewById(R.id.tvmaxduration1);
        setduration=  findViewById(R.id.setduration);
        btnstart=  findViewById(R.id.btnstart);
        videoname=  findViewById(R.id.videoname);
        ic_back=  findViewById(R.id.ic_back);
        ic_back.setOnClickListener(this);

        seekVideo.setOnSeekBarChangeListener(this);

        btnvideoPlay.setOnClickListener(this);
        layreplaceVideo.setOnClickListener(this);
        btnstart.setOnClickListener(this);
    }

    /**
     * Clears the shared path so other screens do not see this video as still selected.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utils.video_path1 = null;
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removes both repeating callbacks so neither loop touches this activity's views after it
        // is destroyed.
        mHandler.removeCallbacks(updateTimeTask);
        seek_bar_trim.removeCallbacks(onEverySecond);
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the progress loop while the user drags, so the loop does not overwrite the thumb
        // position.
        if(seekBar.getId() == R.id.seekVideo1 ){
            mHandler.removeCallbacks(updateTimeTask);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.seekVideo1) {
            mHandler.removeCallbacks(updateTimeTask);
            // The bar's max is the duration in ms (set in updateTimeTask), so progress can be
            // passed directly as a seek position.
            vvVideoView.seekTo(seekVideo.getProgress());
            updateProgressBar();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layreplaceVideo:
                finish();
                break;
            case R.id.btnvideoPlay1:
                playpause();
                break;
            case R.id.btnstart:
                // The trim range is taken from the label text, not the thumb values, so the cut is
                // rounded down to whole seconds.
                start1 = textViewLeft.getText().toString();
                end1 = textViewRight.getText().toString();
                if (Utils.video_path1 != null) {
                    String startV=textViewLeft.getText().toString();
                    String endV=textViewRight.getText().toString();
                    // The labels are parsed in UTC so the parsed Date's epoch millis equal the
                    // offset itself. For example, "01:30" parses to 90000 ms, which gives start =
                    // 90.
                    SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date startDate = null;
                    Date endDate = null;
                    try {
                        startDate = sdf.parse(startV);
                        endDate = sdf.parse(endV);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (java.text.ParseException e) {
                        e.printStackTrace();
                    }

                    start =startDate.getTime()/1000;
                    end=endDate.getTime()/1000;
                    Log.i(TAG, start + "");
                    Log.i(TAG, end + "");
                    // A clip length in seconds, not an end time. For example, a range from 01:30
                    // to 02:10 gives 130 - 90 = 40.
                    total_time=end-start;
                    new TrimVideo().execute();
                } else {
                    Toast.makeText(this, "Select video..", Toast.LENGTH_SHORT).show();
                }
                break;


            case R.id.ic_back:
                finish();
                break;
        }
    }

    /**
     * Repeats every 100 ms while scheduled, moving the progress bar to the player position. It
     * pauses playback when the formatted position text equals the right trim label, ignoring case.
     * Because the texts are compared rather than the numbers, the pause can only fire during the
     * tick whose text matches.
     */
    private Runnable updateTimeTask = new Runnable() {

        public void run() {
            seekVideo.setProgress(vvVideoView.getCurrentPosition());
            seekVideo.setMax(vvVideoView.getDuration());
            mHandler.postDelayed(this, 100);
            txtDuration.setText(Utils.milliSecondsToTimer(vvVideoView.getCurrentPosition()));
            String trim_end= textViewRight.getText().toString();
            Log.e("Log same trim_end", trim_end);
            String current_pos= Utils.milliSecondsToTimer(vvVideoView.getCurrentPosition());
            Log.e("Log same current_pos", current_pos);
            if (current_pos.equalsIgnoreCase(trim_end)){
                vvVideoView.pause();
                btnvideoPlay.setBackgroundResource(R.drawable.ic_movie_play);
                Log.e("Log same value", current_pos+trim_end);
            } else {
                Log.e("Log same else value", current_pos+trim_end);
            }
        }
    };


    /**
     * Toggles playback. Both branches schedule the one-second trim bar loop and unblock slicing on
     * the trim bar.
     */
    public void playpause() {
        if (vvVideoView == null) return;
        if (vvVideoView.isPlaying()) {
            vvVideoView.pause();
            txtDuration.setText("" + vvVideoView.getCurrentPosition());
            btnvideoPlay.setBackgroundResource(R.drawable.ic_movie_play);
            seek_bar_trim.postDelayed(onEverySecond, 1000);
            seek_bar_trim.setSliceBlocked(false);
            seek_bar_trim.removeVideoStatusThumb();

        } else {


            btnvideoPlay.setBackgroundResource(R.drawable.ic_movie_pause);
            vvVideoView.start();
            updateProgressBar();
            // The seek comes after start, so playback jumps to the left trim thumb instead of
            // continuing from the old position.
            vvVideoView.seekTo(seek_bar_trim.getLeftProgress());
            seek_bar_trim.postDelayed(onEverySecond, 1000);
            seek_bar_trim.setSliceBlocked(false);
            seek_bar_trim.videoPlayingProgress(seek_bar_trim.getLeftProgress());

        }


    }
    private void updateProgressBar() {
        mHandler.postDelayed(updateTimeTask, 100);
    }
    /**
     * Runs the cut on a background thread behind a progress dialog that the user cannot cancel. It
     * yields the output file on success, or null so onPostExecute can report a failure.
     */
    private class TrimVideo extends AsyncTask<Void, Integer, File> {
        ProgressDialog dDialog;
        private String outputPath;
        private int id;

        @Override
        protected void onPreExecute() {
            dDialog = new ProgressDialog(VideotrimActivity.this);
            dDialog.setIndeterminate(true);
            dDialog.setCancelable(false);
            dDialog.setMessage("Loading Video...");
            dDialog.show();
        }

        @Override
        protected File doInBackground(Void... params) {
            // The output path is also stored in Utils.outputpath, where the next screen can find
            // the result.
            File outputFile = createFile(getApplicationContext());
            outputPath = outputFile.getAbsolutePath();
            Utils.outputpath = outputPath;
            System.out.println("input = " + Utils.temp_video_path1);
            System.out.println("output = " + outputPath);
            // "-t" takes the length of the cut, not its end position
            String[] complexCommand = new String[]{"-y","-i", Utils.video_path1, "-vcodec", "copy", "-acodec", "copy", "-ss", start + "", "-t", total_time + "", outputPath};
            return execFFmpegBinary(complexCommand) ? outputFile : null;
        }

        private File createFile(Context context) {
            // A timestamp to the second names the file, so two trims within the same second target
            // the same path.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            FileUtils.APP_DIRECTORY.mkdir();
            return new File(FileUtils.APP_DIRECTORY + File.separator + "Vid_" + timeStamp + ".mp4");
        }


        @Override
        protected void onPostExecute(File trimmedFile) {

            // The dialog is dismissed before either outcome, so the user is not left behind a
            // dialog that cannot be cancelled.
            if (dDialog.isShowing())
                dDialog.dismiss();
            if (trimmedFile == null) {
                Toast.makeText(VideotrimActivity.this, "Trim failed", Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(VideotrimActivity.this, "Done", Toast.LENGTH_LONG).show();
            startActivity(new Intent(VideotrimActivity.this, ShareActivity.class));
            finish();

        }
    }
    /**
     * Runs once the player knows the clip length. It makes the whole clip the initial selection
     * and requires the two thumbs to stay at least a fifth of the duration apart. For example, a
     * 50000 ms clip gets a minimum gap of 10000 ms.
     */
    class PreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            seek_bar_trim.postDelayed(onEverySecond, 1000);
            seek_bar_trim.setSeekBarChangeListener(new TrimSeekListener());
            seek_bar_trim.setMaxValue(mp.getDuration());
            seek_bar_trim.setLeftProgress(0);
            seek_bar_trim.setRightProgress(mp.getDuration());
            seek_bar_trim.setProgressMinDiff(mp.getDuration() / 5);

        }

        /**
         * Keeps the start, end and length labels in step with the thumbs. These labels are what
         * the start button later parses into the trim range.
         */
        class TrimSeekListener implements TrimVideoSeek.SeekBarChangeListener {
            @Override
            public void SeekBarValueChanged(int leftThumb, int rightThumb) {
                textViewLeft.setText(getTimeForTrackFormat(leftThumb, true));
                textViewRight.setText(getTimeForTrackFormat(rightThumb, true));

                // The selected length is shown in the same format. For example, thumbs at 10000
                // and 75000 give 65000, shown as "01:05".
                int duration=rightThumb-leftThumb;
                setduration.setText(getTimeForTrackFormat(duration, true));
            }
        }
    }
    /**
     * Reschedules itself every second in both branches, so once started it runs until onDestroy
     * removes it. When playback is stopped, it seeks to the current position on each tick.
     */
    class EverySecondRunnable implements Runnable {
        @Override
        public void run() {
            if (vvVideoView.isPlaying()) {
                seek_bar_trim.postDelayed(onEverySecond, 1000);

            } else {
                vvVideoView.seekTo(vvVideoView.getCurrentPosition());
                seek_bar_trim.postDelayed(onEverySecond, 1000);
            }

        }
    }

}
