/*
 * Crash-reporting singleton that writes each library message to the Crashlytics log.
 * StoryTrimmerApp registers it as the stories library's crash delegate.
 */
package trimmer.story.com.storytrimmer.managers;

import com.crashlytics.android.Crashlytics;
import com.library.shared.storiessdk.interfaces.CrashManagerDelegate;

public class CrashReportManager implements CrashManagerDelegate {

    private static CrashReportManager instance = null;

    public static synchronized CrashReportManager getInstance() {
        if (instance == null) {
            instance = new CrashReportManager();
        }
        return instance;
    }

    @Override
    public void reportMessage(String tag, String message) {
        // Tag and message are joined by one space into a single log line.
        Crashlytics.log(tag + " " + message);
    }
}
