/*
 * Shows a progress screen while a video is trimmed, then shows the outcome. onCreate reads the
 * video path, base name and origin type from the intent and finds the views. It then registers a
 * TrimVideoCallback with TrimVideoManager, and only after that asks ActivityIntentUtils to start
 * the trim. While the activity is alive, success or failure is shown on screen. After onDestroy
 * has set activityDestroyed, the result is posted instead as a status-bar notification that opens
 * MainActivity.
 */
package trimmer.story.com.storytrimmer.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.app.NotificationCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.shared.sharedsdk.callbacks.TrimVideoCallback;
import com.library.shared.sharedsdk.managers.TrimVideoManager;
import com.library.shared.sharedsdk.utils.FileOriginType;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.bramenix.circularprogress.CircularProgressView;

import trimmer.story.com.storytrimmer.R;
import trimmer.story.com.storytrimmer.utils.ActivityIntentUtils;

public class VideoProcessingActivity extends AppCompatActivity {

    private static Timer timer;
    private Toolbar toolbar;
    private RelativeLayout llCompletedContainer;
    private TextView tvProcessingComplete;
    private String originalVideoPath;
    Handler handler;
    TimerTask timerTask;
    private CircularProgressView circularProgressView;
    private ImageView ivCompleted;
    private String videoFileBaseName;
    private FileOriginType fileOriginType;
    private boolean trimCompleted = false;
    /**
     * Starts true and is set false only in onCreate, so the callbacks treat the activity as gone
     * until it is set up, and again after onDestroy.
     */
    private boolean activityDestroyed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_processing);

        handler = new Handler();
        activityDestroyed = false;
        getExtras();
        setupViews();
        // The callback is set before trimVideo starts the trim, so the trim's result has a
        // receiver from the start.
        setupTrimVideoCallback();
        trimVideo();

    }


    private void getExtras() {
        // Assumes the intent carries extras; the keys are string resources, so the sender must use
        // the same resource text.
        originalVideoPath = getIntent().getExtras().getString(getString(R.string.EXTRA_TRIM_ORIGINAL_VIDEO_PATH));
        videoFileBaseName = getIntent().getExtras().getString(getString(R.string.EXTRA_VIDEO_FILE_BASE_NAME));
        // The origin type arrives as a Serializable and is cast back; if the extra is missing, the
        // result is null.
        fileOriginType  = (FileOriginType) getIntent().getSerializableExtra(getString(R.string.EXTRA_VIDEO_FILE_ORIGIN_TYPE));
    }

    private void setupViews() {

        setupToolbar();

        setupCompletionContainer();

        setupProgressbar();

        setupProcessingTextview();

        setupProcessingImageView();
    }

    private void setupProcessingTextview() {
        tvProcessingComplete = findViewById(R.id.tvProcessingComplete);
    }

    private void setupProgressbar() {
        circularProgressView = findViewById(R.id.pbLoading);
    }

    private void setupCompletionContainer() {
        llCompletedContainer = findViewById(R.id.llCompletedContainer);
    }

    private void setupToolbar() {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Processing Complete");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's up arrow behaves the same as the back button.
                onBackPressed();
            }
        });
    }


    private void setupProcessingImageView() {
        ivCompleted = findViewById(R.id.ivCompleted);
    }

    private void setupTrimVideoCallback() {

        // The anonymous callback keeps a reference to this activity, so it can still run after
        // onDestroy; the activityDestroyed check below chooses between updating the views and
        // posting a notification.
        TrimVideoManager.getInstance().setTrimVideoCallback(this, new TrimVideoCallback() {
            @Override
            public void onTrimStarted(Service service, String title, String message) {
            }

            @Override
            public void onSuccess(String title, String message) {

                if (!activityDestroyed) {
                    // On success, the completion container replaces the spinner, and the message
                    // joins two string resources.
                    llCompletedContainer.setVisibility(View.VISIBLE);
                    circularProgressView.setVisibility(View.INVISIBLE);
                    tvProcessingComplete.setText(getString(R.string.processing_complete) + getString(R.string.processing_complete_details));
                } else {
                    createStatusbarNotification(title, message);
                }
            }

            @Override
            public void onFailure(String title, String message) {
                if (!activityDestroyed) {
                    // Failure shows the same container but hides the completed icon; INVISIBLE
                    // keeps the spinner's space in the layout.
                    ivCompleted.setVisibility(View.GONE);
                    llCompletedContainer.setVisibility(View.VISIBLE);
                    circularProgressView.setVisibility(View.INVISIBLE);
                    tvProcessingComplete.setText(getString(R.string.processing_failed));
                } else {
                    createStatusbarNotification(title, message);
                }

            }

        });
    }

    private void trimVideo() {
        // Starts the trim through ActivityIntentUtils with the path, base name and origin type
        // read in getExtras, and this activity as context.
        ActivityIntentUtils.getInstance().trimServiceIntent(originalVideoPath, videoFileBaseName, fileOriginType, false, 10, this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // From here on, trim results become notifications instead of touching this activity's
        // views.
        activityDestroyed = true;
    }

    private void createStatusbarNotification(String title, String message) {

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity forward by closing the activities above it in
        // its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Random generator = new Random();
        // nextInt(100000) returns 0 to 99999, so ids run from 1 to 100000; two notifications
        // replace each other only if they draw the same id.
        int notificationId = generator.nextInt(100000) + 1;
        // FLAG_ONE_SHOT lets this intent fire once. The notification id is the request code, so
        // each notification has its own intent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, notificationId,
                intent, PendingIntent.FLAG_ONE_SHOT);

        // Auto-cancel removes the notification once it is tapped, and high priority asks the
        // system to show it prominently.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent)
                .setPriority(Notification.PRIORITY_HIGH);


        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notificationId, notificationBuilder.build());
    }

}
