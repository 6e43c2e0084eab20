/*
 * Central helper for the app's Android intents and notifications. It opens the story pager with a
 * shared-element transition and starts the trim service in the foreground with its parameters as
 * extras. It also builds the service's foreground notification and one-shot status-bar
 * notifications that open MainActivity. Extra keys and the channel id come from string resources,
 * so sender and receiver read the same keys. The stored application context is used only to
 * resolve the notification color.
 */
package trimmer.story.com.storytrimmer.managers;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.library.shared.sharedsdk.utils.FileOriginType;
import com.library.shared.storiessdk.activities.StoryPagerActivity;
import com.library.shared.storiessdk.models.Story;

import java.util.Random;

import trimmer.story.com.storytrimmer.R;
import trimmer.story.com.storytrimmer.activities.MainActivity;
import trimmer.story.com.storytrimmer.services.TrimVideoService;

public class ActivityIntentManager {

    /**
     * Set by init. showForegroundNotification resolves the accent color through it, so init must
     * run before that method.
     */
    private Context context;
    private static ActivityIntentManager instance = null;

    public static synchronized ActivityIntentManager getInstance() {
        if (instance == null) {
            instance = new ActivityIntentManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Pairs the view with the transition name, so the system animates it into the view carrying
     * the same transition name in the started activity.
     */
    private void sendTransitionIntent(View sharedElementView, Intent intent, String sharedElementName, Activity currentActivity) {
        Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(currentActivity,
                Pair.create(sharedElementView, sharedElementName)).toBundle();
        currentActivity.startActivity(intent, bundle);
    }

    /**
     * The story must have at least one chapter: the first chapter's preview image is sent as the
     * transition image, and an empty list throws IndexOutOfBoundsException.
     */
    public void storyPagerActivityIntent(Story story, View sharedElementView, int position, Activity currentActivity) {
        Intent intent = new Intent(currentActivity, StoryPagerActivity.class);
        intent.putExtra(currentActivity.getString(R.string.EXTRA_VIDEO_FOLDER_PATH), story.getBaseFolderUrl());
        intent.putExtra(currentActivity.getString(R.string.EXTRA_VIDEO_LIST_POSITION), position);
        intent.putExtra(currentActivity.getString(R.string.EXTRA_VIDEO_FOLDER_TITLE), story.getTitle());
        intent.putExtra(currentActivity.getString(R.string.EXTRA_TRANSITION_IMAGE_URL), story.getChapterList().get(0).getPreviewImageUrl());

        String sharedElementName = currentActivity.getResources().getString(R.string.TRANSITION_STORY_PHOTO);
        sendTransitionIntent(sharedElementView, intent, sharedElementName, currentActivity);
    }

    /**
     * Starting a foreground service obliges it to call startForeground soon after it starts on
     * Android O and later. showForegroundNotification is what does that for a service.
     */
    public void trimServiceIntent(String originalVideoFilePath, String newFileBaseName,
                                     FileOriginType fileOriginType, Boolean cancelForegroundNotification,
                                     int trimSegment, Activity activity) {
        Intent msgIntent = new Intent(activity, TrimVideoService.class);
        msgIntent.putExtra(activity.getString(R.string.EXTRA_TRIM_ORIGINAL_VIDEO_PATH), originalVideoFilePath);
        msgIntent.putExtra(activity.getString(R.string.EXTRA_VIDEO_FILE_BASE_NAME), newFileBaseName);
        // The enum goes in as a Serializable extra.
        msgIntent.putExtra(activity.getString(R.string.EXTRA_VIDEO_FILE_ORIGIN_TYPE), fileOriginType);
        msgIntent.putExtra(activity.getString(R.string.EXTRA_CANCEL_FOREGROUND_NOTIFICATION), cancelForegroundNotification);
        msgIntent.putExtra(activity.getString(R.string.EXTRA_VIDEO_SEGMENT_SELECTION), trimSegment);
        ContextCompat.startForegroundService(activity, msgIntent);
    }

    public void showForegroundNotification(Service service, String notifyTitle, String notifyMessage) {
        Intent notificationIntent = new Intent(service.getBaseContext(), MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one PendingIntent and
        // refreshes its extras instead of creating new ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(service.getBaseContext(),
                0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification;
        // From O onward the builder needs the channel created in StoryTrimmerApp. The older
        // constructor has no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new NotificationCompat.Builder(service.getBaseContext(),
                    service.getBaseContext().getString(R.string.NOTIFICATION_CHANNEL_VIDEO_PROCESSING))
                    .setContentTitle(notifyTitle)
                    .setContentText(notifyMessage)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentIntent(pendingIntent)
                    .setTicker(notifyTitle)
                    .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    .build();
        } else {
            notification = new NotificationCompat.Builder(service.getBaseContext())
                    .setContentTitle(notifyTitle)
                    .setContentText(notifyMessage)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentIntent(pendingIntent)
                    .setTicker(notifyTitle)
                    .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    .build();
        }
        // nextInt gives 0 to 99999, and the +1 shifts this to 1 to 100000, because startForeground
        // rejects id 0. For example, a draw of 0 becomes id 1.
        int notificationId = new Random().nextInt(100000);
        service.startForeground(notificationId + 1, notification);
    }

    public void createStatusbarNotification(Context context, String messageTitle, String messageBody) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed because the context may not be an activity. CLEAR_TOP reuses an
        // existing MainActivity and removes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Same id range as above, 1 to 100000, so each call normally adds a new notification
        // instead of updating an earlier one. The id is also the request code, so each
        // notification keeps its own one-shot PendingIntent.
        int notificationId = new Random().nextInt(100000);
        PendingIntent pIntent = PendingIntent.getActivity(context, notificationId + 1, intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new NotificationCompat.Builder(context,
                    context.getString(R.string.NOTIFICATION_CHANNEL_VIDEO_PROCESSING))
                    .setContentTitle(messageTitle)
                    .setContentText(messageBody)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentIntent(pIntent)
                    .setTicker(messageTitle)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    .build();
        } else {
            // Pre-O notifications have no channel importance, so high priority is set directly.
            // This branch sets no accent color.
            notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(messageTitle)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setContentIntent(pIntent)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .build();
        }
        // Uses the same id as the request code above, so tapping and auto-cancel act on this one
        // notification.
        notificationManager.notify(notificationId + 1, notification);
    }
}
