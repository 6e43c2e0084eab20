/*
 * Contract through which the stories library hands tagged log messages to a crash reporter.
 */
package com.library.shared.storiessdk.interfaces;

public interface CrashManagerDelegate {
    void reportMessage(String tag, String message);
}
