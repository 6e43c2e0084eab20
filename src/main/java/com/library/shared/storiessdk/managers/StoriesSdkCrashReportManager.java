/*
 * Singleton that lets the stories library send crash-log messages to whichever delegate the host
 * app registers through init. It implements the same interface it forwards to, so library code can
 * call it directly.
 */
package com.library.shared.storiessdk.managers;

import com.library.shared.storiessdk.interfaces.CrashManagerDelegate;

public class StoriesSdkCrashReportManager implements CrashManagerDelegate {

    private static StoriesSdkCrashReportManager instance = null;
    private CrashManagerDelegate crashManagerDelegate;

    public static synchronized StoriesSdkCrashReportManager getInstance() {
        if (instance == null) {
            instance = new StoriesSdkCrashReportManager();
        }
        return instance;
    }

    public void init(CrashManagerDelegate crashManagerDelegate) {
        this.crashManagerDelegate = crashManagerDelegate;
    }

    @Override
    public void reportMessage(String tag, String message) {
        // init must run first: until then the delegate is null and this call throws
        // NullPointerException.
        crashManagerDelegate.reportMessage(tag, message);
    }
}
