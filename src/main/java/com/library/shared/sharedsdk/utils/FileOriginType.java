package com.library.shared.sharedsdk.utils;

/**
 * Where a video to trim came from. A recorded original is deleted once its pieces are written.
 */
public enum FileOriginType {
    GALLERY,
    RECORDED
}
