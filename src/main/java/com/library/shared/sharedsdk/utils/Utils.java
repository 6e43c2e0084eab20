package com.library.shared.sharedsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import trimmer.story.com.storytrimmer.R;

/**
 * File, name, video and screen helpers of the SDK.
 *
 * A story folder is named by its creation time, for example "20261217_115221", and its pieces
 * "story_piece_3_20261217_115221.mp4": split on "_", index 2 is the piece number and indexes 3 and
 * 4 are the folder's date and time. Helpers given a null or unusable input return null or do
 * nothing.
 */
public class Utils {

    private static final String FOLDER_DATE_FORMAT = "yyyyMMdd_HHmmss";
    private static final String PIECE_PREFIX = "story_piece_";
    private static final String TEMP_FOLDER_NAME = "temp";

    private Context context;

    public Utils(Context context) {
        this.context = context;
    }

    public String createNewStoryFolder(String baseName) {
        if (baseName == null) {
            return null;
        }
        String folderName = new SimpleDateFormat(FOLDER_DATE_FORMAT, Locale.US).format(new Date());
        File folder = new File(new File(Environment.getExternalStorageDirectory(), baseName), folderName);
        return folder.mkdirs() || folder.isDirectory() ? folder.getAbsolutePath() : null;
    }

    public String createNewTempStoryFolder(String storyFolder) {
        if (storyFolder == null) {
            return null;
        }
        File folder = new File(storyFolder, TEMP_FOLDER_NAME);
        return folder.mkdirs() || folder.isDirectory() ? folder.getAbsolutePath() : null;
    }

    /**
     * An ffmpeg segment output pattern: the segment muxer puts each piece's number at %d.
     */
    public String getNewTempVideoFilePath(String tempFolder) {
        if (tempFolder == null) {
            return null;
        }
        return new File(tempFolder, PIECE_PREFIX + "%d_" + new File(tempFolder).getParentFile().getName() + ".mp4").getAbsolutePath();
    }

    public String getNewVideoFilePath(int position, String folder) {
        if (folder == null) {
            return null;
        }
        return new File(folder, PIECE_PREFIX + position + "_" + new File(folder).getName() + ".mp4").getAbsolutePath();
    }

    /**
     * The paths of the .mp4 files directly in the folder; SORT_TYPE_FILE_POSITION orders them by
     * piece number, any other sort type by name.
     */
    public ArrayList<String> getMp4Subdirectory(File folder, int sortType) {
        ArrayList<String> paths = new ArrayList<>();
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return paths;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().toLowerCase(Locale.US).endsWith(".mp4")) {
                paths.add(file.getAbsolutePath());
            }
        }
        if (sortType == context.getResources().getInteger(R.integer.SORT_TYPE_FILE_POSITION)) {
            Collections.sort(paths, new Comparator<String>() {
                @Override
                public int compare(String path1, String path2) {
                    return getPiecePosition(path1) - getPiecePosition(path2);
                }
            });
        } else {
            Collections.sort(paths);
        }
        return paths;
    }

    private int getPiecePosition(String path) {
        ArrayList<String> segments = getfolderUrlSegments(getLastUrlSegment(path));
        try {
            return Integer.parseInt(segments.get(2));
        } catch (RuntimeException e) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Moves each file into the folder under its own name.
     */
    public void writeFilesToFolder(ArrayList<String> paths, String folder) {
        if (paths == null || folder == null) {
            return;
        }
        for (String path : paths) {
            File file = new File(path);
            file.renameTo(new File(folder, file.getName()));
        }
    }

    public void deleteStoryDirectory(String path) {
        if (path != null) {
            deleteRecursively(new File(path));
        }
    }

    private void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public void deleteOriginalFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    /**
     * Copies a raw resource into the folder and returns the copy's path; 0 is no resource.
     */
    public String writeResourceToFileSystem(int resourceId, String folder, String extension) {
        if (resourceId == 0 || folder == null) {
            return null;
        }
        File file = new File(folder, context.getResources().getResourceEntryName(resourceId) + "." + extension);
        try (InputStream in = context.getResources().openRawResource(resourceId);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }

    public String getLastUrlSegment(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public ArrayList<String> getfolderUrlSegments(String folderName) {
        return new ArrayList<>(Arrays.asList(folderName.split("_")));
    }

    /**
     * Parses a story folder's name (or a piece name's date and time joined with "_"); text after
     * the time, such as ".mp4", is ignored. Null when the name holds no date.
     */
    public Date getFolderCreatedDate(String folderName) {
        try {
            return new SimpleDateFormat(FOLDER_DATE_FORMAT, Locale.US).parse(folderName);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * How long ago the folder was created, such as "2 hours ago"; the name itself when it holds
     * no date.
     */
    public String getFolderCreatedSince(String folderName) {
        Date date = getFolderCreatedDate(folderName);
        if (date == null) {
            return folderName;
        }
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * The video's duration in milliseconds, or null when it can't be read.
     */
    public Long getVideoDuration(String path) {
        if (path == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException e) {
                // Nothing more to free.
            }
        }
    }

    /**
     * The times in seconds, comma-separated, at which a video of durationMs is cut into pieces of
     * the given length: 10 and 25000 give "10,20". The first cut always stands (ffmpeg takes no
     * empty list), so a video no longer than one piece stays whole.
     */
    public String getStoryStartEndTimeList(int seconds, long durationMs) {
        StringBuilder times = new StringBuilder().append(seconds);
        for (long time = 2L * seconds; seconds > 0 && time * 1000 < durationMs; time += seconds) {
            times.append(",").append(time);
        }
        return times.toString();
    }

    /**
     * True when the device has on-screen navigation keys rather than hardware ones.
     */
    public boolean isNavigationSoftNavigation(Activity activity) {
        return !ViewConfiguration.get(activity).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    public int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public void showErrorDialog(String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
