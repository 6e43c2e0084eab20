/*
 * Builds the intents and notifications the app uses to open its story viewer, start video trimming
 * and report progress. A lazily created singleton exposes the helpers. Values travel as extras
 * keyed by string resources, so the receiving activity or service must read them with the same
 * resource keys. Story viewing uses a shared-element scene transition, and trimming starts
 * TrimVideoService with its parameters. Both notification helpers open MainActivity: one marks a
 * service as foreground, the other posts an ordinary notice that dismisses itself.
 */
package trimmer.story.com.storytrimmer.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.util.Pair;
import android.view.View;

import com.library.shared.sharedsdk.utils.FileOriginType;
import com.library.shared.storiessdk.activities.StoryPagerActivity;
import com.library.shared.storiessdk.models.Story;

import java.util.Random;

import trimmer.story.com.storytrimmer.R;
import trimmer.story.com.storytrimmer.activities.MainActivity;
import trimmer.story.com.storytrimmer.services.TrimVideoService;

public class ActivityIntentUtils
{
    private static ActivityIntentUtils instance = null;

    private Context context;

    /**
     * Synchronizing makes the null check and the construction one step, so threads that call this
     * first at the same time still share a single instance.
     */
    public synchronized static ActivityIntentUtils getInstance()
    {
        if (instance == null)
        {
            instance = new ActivityIntentUtils();

        }
        return instance;
    }


    public void init(Context context)
    {
        this.context = context;
    }

    /**
     * The transition name must match the one set on the target screen's view, so the framework can
     * animate that element out of this view.
     */
    private void sendTransitionIntent(View view, Intent intent, String transitionIdentifier, Activity sourceActivity)
    {

        Pair<View, String> p1 = Pair.create(view, transitionIdentifier);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(sourceActivity, p1);
        sourceActivity.startActivity(intent, options.toBundle());

    }

    /**
     * The folder URL, the chosen list position and the title identify what to show. The first
     * chapter's preview image is the hero image for the transition, so the story needs at least
     * one chapter or get(0) throws.
     */
    public void storyPagerActivityIntent(Story videoFolder, View view, int selection, Activity activity) {
        Intent intent = new Intent(activity, StoryPagerActivity.class);
        intent.putExtra(activity.getString(R.string.EXTRA_VIDEO_FOLDER_PATH), videoFolder.getBaseFolderUrl());
        intent.putExtra(activity.getString(R.string.EXTRA_VIDEO_LIST_POSITION), selection);
        intent.putExtra(activity.getString(R.string.EXTRA_VIDEO_FOLDER_TITLE), videoFolder.getTitle());

        //hero img
        intent.putExtra(activity.getString(R.string.EXTRA_TRANSITION_IMAGE_URL), videoFolder.getChapterList().get(0).getPreviewImageUrl());

        sendTransitionIntent(view, intent, activity.getResources().getString(R.string.TRANSITION_STORY_PHOTO), activity);
    }

    /**
     * startService delivers these extras to the service's start command; calls made while the
     * service runs reach the same instance rather than a new one.
     */
    public void trimServiceIntent(String originalVideoFilePath, String newFileBaseName, FileOriginType fileOriginType, Boolean cancelForegroundNotification, int trimSelection, Activity activity){
        Intent intent = new Intent(activity, TrimVideoService.class);
        intent.putExtra(activity.getString(R.string.EXTRA_TRIM_ORIGINAL_VIDEO_PATH), originalVideoFilePath);
        intent.putExtra(activity.getString(R.string.EXTRA_VIDEO_FILE_BASE_NAME), newFileBaseName);
        intent.putExtra(activity.getString(R.string.EXTRA_VIDEO_FILE_ORIGIN_TYPE), fileOriginType);
        intent.putExtra(activity.getString(R.string.EXTRA_CANCEL_FOREGROUND_NOTIFICATION), cancelForegroundNotification);
        intent.putExtra(activity.getString(R.string.EXTRA_VIDEO_SEGMENT_SELECTION), trimSelection);
        activity.startService(intent);
    }

    public void showForegroundNotification(Service service, String contentTitle, String contentText)
    {
        Intent notificationIntent = new Intent(service.getBaseContext(), MainActivity.class);
        // Request code 0 and the fixed intent mean every foreground notification from this helper
        // resolves to the same PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(service.getBaseContext(), 0, notificationIntent, 0);

        Notification notification = new NotificationCompat.Builder(service.getBaseContext())
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(pendingIntent)
                .setTicker(contentTitle)
                .build();

        Random generator = new Random();
        // nextInt(100000) yields 0 to 99999, so adding 1 gives 1 to 100000; startForeground does
        // not accept an id of 0.
        int notifyID = generator.nextInt(100000) + 1; // At least 1
        service.startForeground(notifyID, notification);
    }

    public void createStatusbarNotification(Context context, String contentTitle, String contentText){
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK is required when starting an activity from a non-activity context, and
        // CLEAR_TOP brings an existing MainActivity forward instead of stacking a copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A random id in 1..100000 keeps each notification separate instead of replacing the last
        // one, unless two ids happen to match. It is also the request code, so each notification
        // keeps its own PendingIntent; ONE_SHOT lets it fire only once.
        Random generator = new Random();
        int notifyID = generator.nextInt(100000) + 1;
        PendingIntent contentIntent = PendingIntent.getActivity(context, notifyID, intent,
                PendingIntent.FLAG_ONE_SHOT);
        // setAutoCancel removes the notice once it is tapped, and the high priority asks the
        // system to show it prominently on older releases.
        NotificationCompat.Builder mNotificationBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentTitle(contentTitle)
                        .setContentText(contentText)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setPriority(Notification.PRIORITY_HIGH);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(notifyID, mNotificationBuilder.build());
    }
}
