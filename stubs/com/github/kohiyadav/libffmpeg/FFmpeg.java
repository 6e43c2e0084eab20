/**
 * Stand-in for the libffmpeg wrapper (not served by any registry): runs an ffmpeg binary
 * found on the PATH instead of one bundled with the app.
 */
package com.github.kohiyadav.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.kohiyadav.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.kohiyadav.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FFmpeg {

    private static FFmpeg instance;

    private final AtomicBoolean running = new AtomicBoolean(false);
    private volatile String binaryPath;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * This stub never throws FFmpegNotSupportedException; when no binary is found, it only calls
     * handler.onFailure. The library throws that exception when the device's CPU is not supported.
     */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        handler.onStart();
        String path = System.getenv("PATH");
        String found = null;
        if (path != null) {
            for (String dir : path.split(File.pathSeparator)) {
                File candidate = new File(dir, "ffmpeg");
                if (candidate.isFile() && candidate.canExecute()) {
                    found = candidate.getAbsolutePath();
                    break;
                }
            }
        }
        if (found != null) {
            binaryPath = found;
            handler.onSuccess();
        } else {
            handler.onFailure();
        }
        handler.onFinish();
    }

    public void execute(final String[] cmd, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (!running.compareAndSet(false, true)) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        handler.onStart();
        final Handler main = new Handler(Looper.getMainLooper());
        final List<String> command = new ArrayList<String>();
        command.add(binaryPath != null ? binaryPath : "ffmpeg");
        command.addAll(Arrays.asList(cmd));
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder output = new StringBuilder();
                boolean success = false;
                try {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    try {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            output.append(line).append('\n');
                            final String progress = line;
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    handler.onProgress(progress);
                                }
                            });
                        }
                    } finally {
                        reader.close();
                    }
                    success = process.waitFor() == 0;
                } catch (Exception e) {
                    output = new StringBuilder(String.valueOf(e.getMessage()));
                }
                final boolean ok = success;
                final String result = output.toString();
                running.set(false);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            handler.onSuccess(result);
                        } else {
                            handler.onFailure(result);
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }
}
