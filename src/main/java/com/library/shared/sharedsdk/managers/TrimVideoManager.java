package com.library.shared.sharedsdk.managers;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import com.library.shared.sharedsdk.callbacks.TrimVideoCallback;

/**
 * Process-wide relay between the trim service and the screen that waits for it. It keeps one
 * callback, the last one set, and hands it the notification texts given to init.
 */
public class TrimVideoManager {

    private static TrimVideoManager instance = null;
    private String title;
    private String inProgressMessage;
    private String completeMessage;
    private String failedMessage;
    private Activity activity;
    private TrimVideoCallback trimVideoCallback;

    public static synchronized TrimVideoManager getInstance() {
        if (instance == null) {
            instance = new TrimVideoManager();
        }
        return instance;
    }

    public void init(Context context, Class activityClass, String title, String inProgressMessage,
                     String completeMessage, String failedMessage) {
        this.title = title;
        this.inProgressMessage = inProgressMessage;
        this.completeMessage = completeMessage;
        this.failedMessage = failedMessage;
    }

    public void setTrimVideoCallback(Activity activity, TrimVideoCallback trimVideoCallback) {
        this.activity = activity;
        this.trimVideoCallback = trimVideoCallback;
    }

    public void trimOperationStarted(Service service) {
        trimVideoCallback.onTrimStarted(service, title, inProgressMessage);
    }

    /**
     * The outcome reaches the callback on the activity's UI thread.
     */
    public void trimOperationFinished(final boolean succeeded) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (succeeded) {
                    trimVideoCallback.onSuccess(title, completeMessage);
                } else {
                    trimVideoCallback.onFailure(title, failedMessage);
                }
            }
        });
    }
}
