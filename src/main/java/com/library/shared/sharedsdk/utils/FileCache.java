package com.library.shared.sharedsdk.utils;

import android.content.Context;

/**
 * Process-wide holder of the placeholder drawable that the SDK's image loads show until their
 * image arrives. init must run before any list or pager shows an image.
 */
public class FileCache {

    private static FileCache instance = null;
    private int placeholderResId;

    public static synchronized FileCache getInstance() {
        if (instance == null) {
            instance = new FileCache();
        }
        return instance;
    }

    public void init(Context context, int placeholderResId) {
        this.placeholderResId = placeholderResId;
    }

    public int getPlaceholderResId() {
        return placeholderResId;
    }
}
