/*
 * Application entry point that wires the app's singletons together before any activity or service
 * starts. It loosens the VM StrictMode policy and gives the activity-intent, trim-video and list
 * managers the application context. It registers the app's list and crash managers as delegates of
 * the stories library's managers. It fills the ad key manager from string resources and sets up
 * the file cache. It then creates the notification channel that the processing notifications post
 * to.
 */
package trimmer.story.com.storytrimmer;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.StrictMode;

import com.library.shared.storiessdk.managers.AdUnitKeysManager;
import com.library.shared.sharedsdk.managers.TrimVideoManager;
import com.library.shared.sharedsdk.utils.FileCache;
import com.library.shared.storiessdk.managers.StoriesSdkCrashReportManager;
import com.library.shared.storiessdk.managers.StoriesSdkListManager;

import trimmer.story.com.storytrimmer.activities.MainActivity;
import trimmer.story.com.storytrimmer.managers.ActivityIntentManager;
import trimmer.story.com.storytrimmer.managers.CrashReportManager;
import trimmer.story.com.storytrimmer.managers.StoryTrimmerListManager;

public class StoryTrimmerApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // An empty builder yields a VM policy with no detections enabled, and it replaces whatever
        // VM policy was active before.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        ActivityIntentManager.getInstance().init(this);
        TrimVideoManager.getInstance().init(this,
                MainActivity.class,
                getString(R.string.processing_title),
                getString(R.string.processing_in_progress),
                getString(R.string.processing_complete),
                getString(R.string.processing_failed));
        // Must run before the next line: the list manager needs its context, Utils and preferences
        // before the library can ask it for lists.
        StoryTrimmerListManager.getInstance().init(this);
        StoriesSdkListManager.getInstance().init(StoryTrimmerListManager.getInstance());
        // Only creates the crash manager singleton. The next line fetches the same instance.
        CrashReportManager.getInstance();
        // From here on, library crash messages reach Crashlytics through CrashReportManager.
        StoriesSdkCrashReportManager.getInstance().init(CrashReportManager.getInstance());

        AdUnitKeysManager.getInstance().setAdAppId(getString(R.string.ad_app_id));
        AdUnitKeysManager.getInstance().setInterstitialAdUnitId(getString(R.string.ad_unit_interstitial_id));
        AdUnitKeysManager.getInstance().setAdUnitIdGalleryScreenSmartBanner(getString(R.string.ad_unit_gallery_smart_banner_id));
        AdUnitKeysManager.getInstance().setAdUnitIdHomeScreenSmartBanner(getString(R.string.ad_unit_home_smart_banner_id));
        AdUnitKeysManager.getInstance().setTestAdUnitIdBanner(getString(R.string.ad_unit_test_smart_banner_id));
        AdUnitKeysManager.getInstance().setPixelXlTestDeviceId(getString(R.string.pixel_xl_test_ad_device_id));
        AdUnitKeysManager.getInstance().setSamsungTabletTestDeviceId(getString(R.string.samsung_tab_s2_test_ad_device_id));
        // The drawable is passed to the file cache, which uses it for images it shows.
        FileCache.getInstance().init(this, R.drawable.placeholder_img);

        createNotificationChannel();
    }

    /**
     * Notification channels exist only from Android O onward. Older versions skip this, and
     * ActivityIntentManager builds notifications without a channel there.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id string must match the id ActivityIntentManager passes to its O+
            // notification builders, or those notifications are not shown.
            NotificationChannel channel = new NotificationChannel(getString(R.string.NOTIFICATION_CHANNEL_VIDEO_PROCESSING),
                    getString(R.string.processing_title),
                    NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
