/**
 * Stand-in for the PickiT library (not served by any registry): turns a picked Uri into a
 * readable file path, copying content into the cache directory when no path is exposed.
 */
package com.hbisoft.pickit;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PickiT {

    private final Context context;
    private final PickiTCallbacks listener;

    public PickiT(Context context, PickiTCallbacks listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * wasDriveFile is always false here, since this stub gives Drive files no separate handling as
     * PickiT does.
     */
    public void getPath(Uri uri, int APILevel) {
        if (uri == null) {
            listener.PickiTonCompleteListener(null, false, false, false, "uri is null");
            return;
        }
        String scheme = uri.getScheme();
        if ("file".equalsIgnoreCase(scheme)) {
            String path = uri.getPath();
            if (path != null && new File(path).canRead()) {
                listener.PickiTonCompleteListener(path, false, false, true, "");
            } else {
                listener.PickiTonCompleteListener(null, false, false, false, "file is not readable");
            }
        } else if ("content".equalsIgnoreCase(scheme)) {
            String path = queryDataColumn(uri);
            if (path != null && new File(path).canRead()) {
                listener.PickiTonCompleteListener(path, false, false, true, "");
                return;
            }
            listener.PickiTonStartListener();
            // The copy runs on the calling thread and never calls PickiTonProgressUpdate, unlike
            // PickiT, which copies in the background and reports progress, so here the complete
            // callback fires before getPath returns.
            try {
                String copyPath = copyToCache(uri);
                listener.PickiTonCompleteListener(copyPath, false, true, true, "");
            } catch (Exception e) {
                String reason = e.getMessage() != null ? e.getMessage() : "copy failed";
                listener.PickiTonCompleteListener(null, false, true, false, reason);
            }
        } else {
            listener.PickiTonCompleteListener(null, false, false, false, "unsupported scheme: " + scheme);
        }
    }

    private String queryDataColumn(Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private String copyToCache(Uri uri) throws Exception {
        String name = uri.getLastPathSegment();
        if (name == null || name.isEmpty()) {
            name = "picked_video";
        }
        File out = new File(context.getCacheDir(), new File(name).getName());
        ContentResolver resolver = context.getContentResolver();
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new Exception("cannot open input stream");
        }
        try {
            OutputStream os = new FileOutputStream(out);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    os.write(buffer, 0, n);
                }
            } finally {
                os.close();
            }
        } finally {
            in.close();
        }
        return out.getAbsolutePath();
    }
}
