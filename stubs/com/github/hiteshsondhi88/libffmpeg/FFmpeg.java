// Stand-in for the Android ffmpeg wrapper, which no registry serves and whose binary can't run
// here: it hands each command to the machine's own ffmpeg.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static final FFmpeg INSTANCE = new FFmpeg();
    private boolean running;

    public static FFmpeg getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * In this stub it only runs the machine's ffmpeg -version, unlike the library, which installs
     * its bundled binary and throws FFmpegNotSupportedException on an unsupported CPU.
     */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        if (run(new String[]{"-version"}, new ExecuteBinaryResponseHandler(), new StringBuilder()) == 0) handler.onSuccess();
        else handler.onFailure();
    }

    // Runs the command on its own thread.
    public void execute(String[] command, ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        synchronized (this) {
            if (running) throw new FFmpegCommandAlreadyRunningException();
            running = true;
        }
        // In this stub every callback runs on this new thread, unlike the library, which calls
        // them on the main thread.
        new Thread(() -> {
            handler.onStart();
            StringBuilder output = new StringBuilder();
            int status = run(command, handler, output);
            synchronized (this) {
                running = false;
            }
            if (status == 0) handler.onSuccess(output.toString());
            else handler.onFailure(output.toString());
            handler.onFinish();
        }).start();
    }

    private static int run(String[] args, ExecuteBinaryResponseHandler handler, StringBuilder output) {
        List<String> command = new ArrayList<>(Arrays.asList(args));
        command.add(0, "ffmpeg");
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectInput(new File("/dev/null")).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line; (line = reader.readLine()) != null; ) {
                output.append(line).append('\n');
                handler.onProgress(line);
            }
            return process.waitFor();
        } catch (IOException | InterruptedException e) {
            output.append(e);
            return -1;
        }
    }
}
