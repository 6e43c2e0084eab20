/*
 * Runs an Android service that splits one video into story segments with FFmpeg. onStartCommand
 * reads the intent extras into fields, checks the duration, base name, story folders and origin
 * type, reports the start to TrimVideoManager and loads the FFmpeg binary. Once loading succeeds,
 * the trim command cuts the source at times from Utils into a temporary folder. Each FFmpeg
 * callback records success in a field during onSuccess or onFailure and acts on it in onFinish. A
 * background task then copies the segments into the story folder, removes the temporary folder
 * and, for recorded videos, the source, before reporting success; the failure paths report false
 * instead.
 */
package trimmer.story.com.storytrimmer.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.github.kohiyadav.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.kohiyadav.libffmpeg.FFmpeg;
import com.github.kohiyadav.libffmpeg.LoadBinaryResponseHandler;
import com.github.kohiyadav.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.kohiyadav.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.library.shared.sharedsdk.managers.TrimVideoManager;
import com.library.shared.sharedsdk.utils.FileOriginType;
import com.library.shared.sharedsdk.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import trimmer.story.com.storytrimmer.R;

/**
 * Keeps one job's paths and flags in fields, because the FFmpeg callbacks run after the starting
 * method has returned and must read the same state.
 */
public class TrimVideoService extends Service{

    private String originalVideoPath;
    private String videoFileBaseName;
    private FileOriginType fileOriginType;
    private String storyFolderBasePath;
    private String tempStoryFolderPath;
    /**
     * Null when Utils cannot read a duration; the segment time list is built from this value.
     */
    private Long videoDuration;
    /**
     * Processor count as text for the -threads argument, for example 8 cores give "8".
     */
    private String threads;
    private Integer videoRotation;
    private Utils utils;
    /**
     * Drawn once per service instance in onCreate, in the range 1 to 100000.
     */
    private int foregroundNotificationId;
    /**
     * These flags are not reset before a run; the run's onSuccess or onFailure overwrites them
     * before onFinish reads them.
     */
    private boolean trimSucceeded = false;
    private boolean rotateSucceeded = false;
    private boolean waterMarkSucceeded = false;
    private boolean cancelForegroundNotification = false;
    private ArrayList<ArrayList<Long>> startEndList = new ArrayList<>();
    /**
     * Replaced on every non-null intent; Bundle.getInt yields 0 when the extra is absent, so the
     * default of 10 only holds until the first intent arrives.
     */
    private int videoSegmentSelection = 10;
    private int trimPosition = 0;


    @Override
    public void onCreate() {
        super.onCreate();
        utils = new Utils(this);
        threads = "" + Runtime.getRuntime().availableProcessors();
        foregroundNotificationId = getForegroundNotificationId();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent only logs, so the fields keep whatever values they already hold.
        getExtras(intent);

        // Checked before any validation, so a cancel intent needs no video path or base name.
        if(cancelForegroundNotification) {
            Log.d("TrimVideoService", "cancelForegroundNotification == true");
            stopForeground(true);
            this.stopSelf();
            return START_STICKY;
        }

        // Read before the null checks below, so it runs even when the base name turns out to be
        // null.
        videoDuration = utils.getVideoDuration(originalVideoPath);

        if(videoFileBaseName == null) {
            Log.d("TrimVideoService", "videoFileBaseName was null");
            TrimVideoManager.getInstance().trimOperationFinished(false);
            return START_STICKY;
        }
        if(videoDuration == null) {
            Log.d("TrimVideoService", "videoDuration was null");
            TrimVideoManager.getInstance().trimOperationFinished(false);
            return START_STICKY;
        }
        storyFolderBasePath = utils.createNewStoryFolder(videoFileBaseName);
        // The temporary folder is created inside the story folder, where the segments are
        // collected before being copied out.
        tempStoryFolderPath = utils.createNewTempStoryFolder(storyFolderBasePath);
        if(storyFolderBasePath == null) {
            Log.d("TrimVideoService", "storyFolderBasePath was null");
            TrimVideoManager.getInstance().trimOperationFinished(false);
            return START_STICKY;
        }
        if(fileOriginType == null) {
            Log.d("TrimVideoService","fileOriginType was null");
            TrimVideoManager.getInstance().trimOperationFinished(false);
            return START_STICKY;
        }

        // Reported before FFmpeg loading starts, so the started call always comes before any
        // finished call made from the callbacks.
        TrimVideoManager.getInstance().trimOperationStarted(this);
        // Returns at once; the rest of the job continues in the FFmpeg callbacks.
        initFFMPEG();
        return START_STICKY;
    }

    private void getExtras(Intent intent) {
        if(intent != null) {
            // Bundle.getString returns null for a missing key, which the checks in onStartCommand
            // then catch for the base name.
            originalVideoPath = intent.getExtras().getString(getString(R.string.EXTRA_TRIM_ORIGINAL_VIDEO_PATH));
            videoFileBaseName = intent.getExtras().getString(getString(R.string.EXTRA_VIDEO_FILE_BASE_NAME));
            // getSerializableExtra returns null when the extra is missing, and casting null
            // succeeds, so the origin check later rejects it.
            fileOriginType = (FileOriginType) intent.getSerializableExtra(getString(R.string.EXTRA_VIDEO_FILE_ORIGIN_TYPE));
            // A missing extra reads as false, so a plain start intent always proceeds to trimming.
            cancelForegroundNotification = intent.getExtras().getBoolean(getString(R.string.EXTRA_CANCEL_FOREGROUND_NOTIFICATION));
            videoSegmentSelection = intent.getExtras().getInt(getString(R.string.EXTRA_VIDEO_SEGMENT_SELECTION));
        }
        else {Log.d("getExtras",  "extras were null in TrimVideoService");}
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started with intents.
        return null;
    }

    private void initFFMPEG(){
        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onStart() {
                    //called when the ffmpeg binary load begins
                    Log.d("TrimVideoService", "initFFMPEG():  loadBinary onStart()");
                }

                @Override
                public void onFailure() {
                    //Runs when ffmpeg binary load failed
                    Log.d("TrimVideoService", "initFFMPEG():  loadBinary onFailure()");
                    // The trim never runs when the binary cannot load, so failure is reported
                    // here.
                    TrimVideoManager.getInstance().trimOperationFinished(false);
                }

                @Override
                public void onSuccess() {
                    //Executes once the ffmpeg binary loaded successfully.
                    //Ready to use it.
                    Log.d("TrimVideoService", "initFFMPEG():  loadBinary onSuccess()");
                    // Trimming starts only from this callback, which guarantees the binary is
                    // ready before any command executes.
                    executeFfmpegTrimCommand();

                }

                @Override
                public void onFinish() {
                    Log.d("TrimVideoService", "initFFMPEG():  loadBinary onFinish()");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // Handle the exception, if ffmpeg binary is not supported.
            Log.d("FFMPEGException", "initFFMPEG(): Not Supported: " + e);
            TrimVideoManager.getInstance().trimOperationFinished(false);
        }
    }

    private void executeFfmpegTrimCommand() {
        // Each path or value is one argument, whatever characters it holds.
        String[] cmd = buildFfmpegTrimCommand();

        // Semicolons join the arguments only for the log, so spaces inside a path stay visible.
        Log.d("trim command", TextUtils.join(";", cmd));

        // Same FFmpeg instance that loaded the binary.
        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {
                    Log.d("TrimVideoService", "FFMPEG:  " + "onStart()");
                }

                @Override
                public void onProgress(String message) {
                    Log.d("TrimVideoService", "FFMPEG:  " + "onProgress(): " + message);
                }

                @Override
                public void onFailure(String message) {
                    Log.d("TrimVideoService", "FFMPEG:  " + "onFailure(): " + message);
                    trimSucceeded = false;
                }

                @Override
                public void onSuccess(String message) {
                    Log.d("TrimVideoService", "FFMPEG:  " + "onSuccess(): " + message);
                    trimSucceeded = true;
                }

                @Override
                public void onFinish() {
                    Log.d("TrimVideoService", "FFMPEG:  " + "onFinish()");

                    // onFinish runs after onSuccess or onFailure, so the flag already holds this
                    // run's result.
                    if(trimSucceeded) {
                        // The folder copying and deletion run on a background thread instead of in
                        // this callback.
                        new FinishTrimOperationInBg().execute();
                    }
                    else {
                        TrimVideoManager.getInstance().trimOperationFinished(false);
                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Handle if FFmpeg is already running
            Log.d("FFMPEGException", "Already Running: " + e);
            // execute refuses to start while another FFmpeg command is still running, and the job
            // then ends as failed.
            TrimVideoManager.getInstance().trimOperationFinished(false);
        }
    }

    private int getWaterMarkResourceId() {
        // Looks the watermark image up by name; getIdentifier returns 0 when no raw resource of
        // that name exists.
        return getResources().getIdentifier("watermark","raw",getPackageName());
    }

    private void executeFfmpegWaterMarkCommand() {

        // Copies the watermark image into the story folder as a png so FFmpeg can read it as a
        // second input.
        String waterMarkPath = utils.writeResourceToFileSystem(getWaterMarkResourceId(), storyFolderBasePath,"png");
        String newVideoFilePath = utils.getNewVideoFilePath(trimPosition, storyFolderBasePath);
        // overlay=10:10 places the image's top-left corner 10 pixels right and 10 pixels down from
        // the video's top-left corner.
        String[] cmd = {"-threads", threads, "-i", originalVideoPath, "-i", waterMarkPath, "-filter_complex", "overlay=10:10", "-strict", "experimental", "-y", utils.getNewTempVideoFilePath(tempStoryFolderPath)};

        Log.d("watermark command", TextUtils.join(";", cmd));

        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {
                    Log.d("TrimVideoService", "FFMPEG Watermark:  " + "onStart()");
                }

                @Override
                public void onProgress(String message) {
                    Log.d("TrimVideoService", "FFMPEG Watermark:  " + "onProgress(): " + message);
                }

                @Override
                public void onFailure(String message) {
                    Log.d("TrimVideoService", "FFMPEG Watermark:  " + "onFailure(): " + message);
                    // Failure is reported here and again in onFinish, since waterMarkSucceeded is
                    // false at that point.
                    TrimVideoManager.getInstance().trimOperationFinished(false);
                    waterMarkSucceeded = false;
                }

                @Override
                public void onSuccess(String message) {
                    Log.d("TrimVideoService", "FFMPEG Watermark:  " + "onSuccess(): " + message);
                    waterMarkSucceeded = true;
                }

                @Override
                public void onFinish() {
                    Log.d("TrimVideoService", "FFMPEG Watermark:  " + "onFinish()");

                    if(waterMarkSucceeded) {
                        // The delete runs before the path is reassigned, so it removes the
                        // previous source rather than the new file.
                        if(fileOriginType == FileOriginType.RECORDED) {
                            //if it was a recorded file we just delete the original as we don't need it anymore
                            utils.deleteOriginalFile(originalVideoPath);
                        }
                        originalVideoPath = newVideoFilePath;
                        // Trimming restarts with originalVideoPath now pointing at
                        // newVideoFilePath.
                        executeFfmpegTrimCommand();
                    }
                    else {
                        TrimVideoManager.getInstance().trimOperationFinished(false);
                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Handle if FFmpeg is already running
            Log.d("FFMPEGException", "Already Running: " + e);
            TrimVideoManager.getInstance().trimOperationFinished(false);
        }
    }

    /** Sets rotate=90 metadata on the original video, then trims the rotated copy. */
    private void executeFfmpegRotateCommand() {
        String newVideoFilePath = utils.getNewVideoFilePath(trimPosition, storyFolderBasePath);
        // Both streams are copied without re-encoding; only the rotate tag on the first video
        // stream is written into the new file.
        String[] cmd = {"-threads", threads, "-i", originalVideoPath, "-metadata:s:v:0", "rotate=90", "-vcodec", "copy", "-acodec", "copy", "-strict", "experimental", "-y", newVideoFilePath};

        Log.d("rotate command", TextUtils.join(";", cmd));

        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {
                    Log.d("TrimVideoService", "FFMPEG Rotate:  " + "onStart()");
                }

                @Override
                public void onProgress(String message) {
                    Log.d("TrimVideoService", "FFMPEG Rotate:  " + "onProgress(): " + message);
                }

                @Override
                public void onFailure(String message) {
                    Log.d("TrimVideoService", "FFMPEG Rotate:  " + "onFailure(): " + message);
                    rotateSucceeded = false;
                }

                @Override
                public void onSuccess(String message) {
                    Log.d("TrimVideoService", "FFMPEG Rotate:  " + "onSuccess(): " + message);
                    rotateSucceeded = true;
                }

                @Override
                public void onFinish() {
                    Log.d("TrimVideoService", "FFMPEG Rotate:  " + "onFinish()");
                    if(rotateSucceeded) {
                        if(fileOriginType == FileOriginType.RECORDED) {
                            //if it was a recorded file we just delete the original as we don't need it anymore
                            utils.deleteOriginalFile(originalVideoPath);
                        }
                        // Like the watermark step, the trim that follows reads its source from
                        // this reassigned field.
                        originalVideoPath = newVideoFilePath;
                        executeFfmpegTrimCommand();
                    }
                    else {
                        TrimVideoManager.getInstance().trimOperationFinished(false);
                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Handle if FFmpeg is already running
            Log.d("FFMPEGException", "Already Running: " + e);
            TrimVideoManager.getInstance().trimOperationFinished(false);
        }
    }

    private String[] buildFfmpegTrimCommand() {
        // The segment times are derived from the chosen segment selection and the video duration
        // read in onStartCommand.
        String timeList = utils.getStoryStartEndTimeList(videoSegmentSelection, videoDuration);
        // The segment muxer splits the input at the listed times; with stream copy each cut falls
        // on a keyframe, -reset_timestamps 1 starts every segment's timestamps at zero, -map 0
        // keeps all input streams, and the output goes into the temporary folder.
        return new String[]{"-threads", threads, "-i", originalVideoPath, "-acodec", "copy", "-f", "segment", "-segment_times", timeList, "-vcodec", "copy", "-reset_timestamps", "1", "-map", "0", utils.getNewTempVideoFilePath(tempStoryFolderPath)};
    }

    private int getForegroundNotificationId() {
        // nextInt(100000) gives 0 to 99999, so adding 1 keeps the id between 1 and 100000 and
        // never 0.
        return new Random().nextInt(100000) + 1;
    }


    /**
     * Runs the closing file work off the main thread and reports success once it is done.
     */
    private class FinishTrimOperationInBg extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Collects the mp4 segments from the temporary folder in the order given by the sort
            // type resource, so the story keeps the segment order.
            ArrayList<String> mp4s = utils.getMp4Subdirectory(new File(tempStoryFolderPath), getResources().getInteger(R.integer.SORT_TYPE_FILE_POSITION));
            utils.writeFilesToFolder(mp4s, storyFolderBasePath);
            // The temporary folder is deleted only after its files have been copied into the story
            // folder.
            utils.deleteStoryDirectory(tempStoryFolderPath);

            // originalVideoPath here is the file that was just trimmed, so a recorded source is
            // removed only after its segments are saved.
            if(fileOriginType == FileOriginType.RECORDED) {
                //if it was a recorded file we just delete the original as we don't need it anymore
                utils.deleteOriginalFile(originalVideoPath);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread after doInBackground returns, so success is
            // reported only after every copy and delete has finished.
            TrimVideoManager.getInstance().trimOperationFinished(true);
        }
    }
}
