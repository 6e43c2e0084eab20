package com.library.shared.sharedsdk.callbacks;

import android.app.Service;

/**
 * Receives the progress of a trim from TrimVideoManager: the start (with the running service) and
 * the outcome, each with a notification title and message.
 */
public interface TrimVideoCallback {
    void onTrimStarted(Service service, String title, String message);

    void onSuccess(String title, String message);

    void onFailure(String title, String message);
}
