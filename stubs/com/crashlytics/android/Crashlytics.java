/**
 * Stand-in for the Crashlytics SDK: log lines go to the Android log instead of a crash report.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void log(String msg) {
        Log.i("Crashlytics", msg);
    }
}
