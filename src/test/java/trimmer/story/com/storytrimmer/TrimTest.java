/*
 * Robolectric tests that drive the app from MainActivity or VideoProcessingActivity through
 * permission requests, a gallery or camera result, the story-length dialog and TrimVideoService,
 * which cuts real ffmpeg test clips. The helpers must run in order: launch, then pick or
 * askAndGrant, then chooseLength, then await. The activity and service fields carry state between
 * these steps. await and assertFailureNotified store the ServiceController they get back, so later
 * checks read the same service instance that handled the intents. Assertions cover the status
 * dialog's views, the StoryTrimmer folder on the fake external storage, foreground and stop state,
 * and failure notifications.
 */
package trimmer.story.com.storytrimmer;

import static android.Manifest.permission.*;
import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.library.shared.sharedsdk.utils.FileOriginType;
import com.library.shared.sharedsdk.utils.Utils;
import com.library.shared.storiessdk.activities.StoryPagerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import trimmer.story.com.storytrimmer.activities.MainActivity;
import trimmer.story.com.storytrimmer.activities.VideoProcessingActivity;
import trimmer.story.com.storytrimmer.services.TrimVideoService;

@RunWith(RobolectricTestRunner.class)
public class TrimTest {

    /**
     * Each test gets a fresh root, so the storage, input clips and StoryTrimmer output of one test
     * never reach another.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    /**
     * This stays null until the first started intent is delivered, so service.get() is only valid
     * after await or assertFailureNotified.
     */
    private ServiceController<TrimVideoService> service;

    /**
     * With granted false, the storage permissions stay missing, so the first button click has to
     * go through the request flow in askAndGrant.
     */
    private File launch(boolean granted) throws Exception {
        File storage = tmp.newFolder("storage");
        TestSupport.storage(storage, granted);
        activity = TestSupport.launch();
        return storage;
    }

    /** Clicks the button with the permissions missing, checks the request, grants it and returns the intent started. */
    private Intent askAndGrant(int button, String... permissions) {
        activity.findViewById(button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(permissions, request.requestedPermissions);
        // Robolectric records the permission request as an activity started for result. Consuming
        // it here means the next poll, after the grant, returns the picker or capture intent
        // instead.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        shadowOf(app).grantPermissions(permissions);
        // A new int[] is all zeros, which is PERMISSION_GRANTED for every permission.
        activity.onRequestPermissionsResult(request.requestCode, permissions, new int[permissions.length]);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private void pick(File file) throws Exception {
        activity.findViewById(R.id.btUpload).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("video/*", picker.getType());
        answer(picker, file);
    }

    private void answer(Intent request, File file) throws Exception {
        // When file is null, the result carries no data URI, which is one of the unusable results
        // the tests check.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, file == null ? new Intent() : new Intent().setData(Uri.fromFile(file)));
        TestSupport.settle(100);
    }

    /** Chooses the marked length (10 s) and returns the status dialog, its spinner showing. */
    private Dialog chooseLength() throws Exception {
        AlertDialog lengths = (AlertDialog) ShadowDialog.getLatestDialog();
        // The marked length is the item checked in advance, and it must be the 10-second entry.
        int checked = lengths.getListView().getCheckedItemPosition();
        assertEquals(app.getString(R.string.seconds, 10), lengths.getListView().getItemAtPosition(checked));
        lengths.getListView().performItemClick(null, checked, checked);
        TestSupport.settle(100);
        Dialog status = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, status.findViewById(R.id.llProcessingDialogProgressContainer).getVisibility());
        assertEquals(View.GONE, status.findViewById(R.id.llProcessingDialogButtonContainer).getVisibility());
        return status;
    }

    /** The text once the trim has changed it (60 s at most). */
    private String await(TextView text) throws Exception {
        // The controller returned after the text changes replaces the field, so later assertions
        // inspect the service that did the trim.
        service = TestSupport.awaitChange(text, service, 60000);
        return text.getText().toString();
    }

    /** Picks the clip, chooses the marked length and returns the status dialog once the trim is complete. */
    private Dialog trimToCompletion(File clip, int seconds) throws Exception {
        // The shadow retriever only knows durations registered here, in milliseconds; a 25-second
        // clip registers "25000".
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        pick(clip);
        Dialog status = chooseLength();
        assertEquals(app.getString(R.string.processing_complete), await(status.findViewById(R.id.tvDescription)));
        return status;
    }

    private static int visibility(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility();
    }

    private ActivityController<VideoProcessingActivity> processing(String path, FileOriginType origin) {
        Intent intent = new Intent(app, VideoProcessingActivity.class)
                .putExtra(app.getString(R.string.EXTRA_TRIM_ORIGINAL_VIDEO_PATH), path)
                .putExtra(app.getString(R.string.EXTRA_VIDEO_FILE_BASE_NAME), app.getString(R.string.VIDEO_FILE_BASE_NAME))
                .putExtra(app.getString(R.string.EXTRA_VIDEO_FILE_ORIGIN_TYPE), origin);
        // setup() runs create, start and resume, so the screen starts its trim as soon as it is
        // built.
        return Robolectric.buildActivity(VideoProcessingActivity.class, intent).setup();
    }

    @Test
    public void galleryPickAsksStorageThenOpensOneLengthDialog() throws Exception {
        launch(false);
        // The requested permissions must match this array exactly, write before read.
        Intent picker = askAndGrant(R.id.btUpload, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File video = tmp.newFile("v.mp4");
        answer(picker, video);
        // Picking again while the first result's length dialog is open must not show a second
        // dialog; the count of shown dialogs stays 1.
        pick(video);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void recordAsksPermissionsThenTrimsAsRecorded() throws Exception {
        launch(false);
        Intent capture = askAndGrant(R.id.btRecord, CAMERA, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // A capture result with no data must open no length dialog; only the answer that carries a
        // file does.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertNull(ShadowDialog.getLatestDialog());
        answer(capture, tmp.newFile("rec.mp4"));
        chooseLength();
        // Only explicit intents are kept, and the first one must target TrimVideoService with the
        // RECORDED origin.
        Intent trim = shadowOf(app).getAllStartedServices().stream().filter(i -> i.getComponent() != null).findFirst().get();
        assertEquals(TrimVideoService.class.getName(), trim.getComponent().getClassName());
        assertEquals(FileOriginType.RECORDED, trim.getSerializableExtra(app.getString(R.string.EXTRA_VIDEO_FILE_ORIGIN_TYPE)));
    }

    @Test
    public void trimCutsClipIntoStoryPiecesAndViewStoryOpensIt() throws Exception {
        File storage = launch(true);
        // A 25-second clip cut at the times "10,20" (see cutTimesFollowDurationAndLength) gives
        // pieces of 0–10, 10–20 and 20–25 s, so three files are expected.
        File clip = TestSupport.clip(tmp.newFolder("in"), 25);
        Dialog status = trimToCompletion(clip, 25);
        assertEquals(View.VISIBLE, visibility(status, R.id.llProcessingDialogButtonContainer));
        assertEquals(View.GONE, visibility(status, R.id.llProcessingDialogProgressContainer));
        assertTrue(shadowOf(service.get()).getLastForegroundNotificationId() > 0);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        File[] stories = new File(storage, "StoryTrimmer").listFiles();
        assertEquals(1, stories.length);
        String name = stories[0].getName();
        // The story folder's name must parse as a creation date, or getFolderCreatedDate returns
        // null.
        assertNotNull(new Utils(app).getFolderCreatedDate(name));
        String[] pieces = stories[0].list();
        // listFiles order is not guaranteed, so the names are sorted before the exact comparison.
        Arrays.sort(pieces);
        assertArrayEquals(new String[]{"story_piece_0_" + name + ".mp4", "story_piece_1_" + name + ".mp4", "story_piece_2_" + name + ".mp4"}, pieces);
        // A gallery original is kept, unlike the RECORDED original in
        // processingScreenShowsCompletionAndDeletesRecordedOriginal.
        assertTrue(clip.exists());

        status.findViewById(R.id.btDialogViewStory).performClick();
        // The wait lets the dialog dismiss and the StoryPagerActivity start be posted before the
        // checks.
        TestSupport.settle(500);
        assertFalse(status.isShowing());
        assertEquals(StoryPagerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tutorialButtonClosesCompletedStatusDialog() throws Exception {
        launch(true);
        Dialog status = trimToCompletion(TestSupport.clip(tmp.newFolder("in"), 4), 4);
        status.findViewById(R.id.btDialogViewTutorial).performClick();
        assertFalse(status.isShowing());
    }

    @Test
    public void processingScreenShowsCompletionAndDeletesRecordedOriginal() throws Exception {
        File storage = tmp.newFolder("storage");
        TestSupport.storage(storage, true);
        File clip = TestSupport.clip(tmp.newFolder("in"), 4);
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), METADATA_KEY_DURATION, "4000");
        VideoProcessingActivity screen = processing(clip.getPath(), FileOriginType.RECORDED).get();
        assertEquals(app.getString(R.string.processing_complete) + app.getString(R.string.processing_complete_details),
                await(screen.findViewById(R.id.tvProcessingComplete)));
        // The 4-second clip is shorter than the 10-second length, so exactly one piece is written.
        assertEquals(1, new File(storage, "StoryTrimmer").listFiles()[0].list().length);
        assertFalse(clip.exists());
    }

    @Test
    public void unusableGalleryResultsOpenNoLengthDialog() throws Exception {
        launch(true);
        pick(null);
        assertNull(ShadowDialog.getLatestDialog());
        // A file that does not exist shows the location error. The single shown dialog proves that
        // the earlier null result opened none.
        pick(new File(tmp.getRoot(), "missing.mp4"));
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.video_loction_error), ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void ffmpegFailureHidesViewButtonsAndCancelStopsService() throws Exception {
        launch(true);
        File notVideo = tmp.newFile("notes.mp4");
        Files.writeString(notVideo.toPath(), "not a video");
        // Registering a valid duration lets the duration check pass, so the failure comes from
        // ffmpeg rejecting the text file.
        ShadowMediaMetadataRetriever.addMetadata(notVideo.getPath(), METADATA_KEY_DURATION, "5000");
        pick(notVideo);
        Dialog status = chooseLength();
        assertEquals(app.getString(R.string.processing_failed), await(status.findViewById(R.id.tvDescription)));
        assertEquals(View.VISIBLE, visibility(status, R.id.llProcessingDialogButtonContainer));
        assertEquals(View.GONE, visibility(status, R.id.btDialogViewStory));
        assertEquals(View.GONE, visibility(status, R.id.btDialogViewTutorial));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void unreadableDurationFailsWithNotificationWhenNoDialogOrScreenShowsIt() throws Exception {
        TestSupport.storage(tmp.newFolder("storage"), true);
        // This empty file has no registered metadata, so its duration cannot be read and the trim
        // fails.
        File video = tmp.newFile("v.mp4");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        pick(video);
        Dialog status = chooseLength();
        // recreate() destroys the activity that owns the dialog before the service runs. The
        // failure therefore goes to a notification, and the old dialog keeps its in-progress text.
        main.recreate();
        assertFailureNotified(1);
        assertEquals(app.getString(R.string.processing_in_progress), ((TextView) status.findViewById(R.id.tvDescription)).getText().toString());

        ActivityController<VideoProcessingActivity> screen = processing(video.getPath(), FileOriginType.GALLERY);
        TextView text = screen.get().findViewById(R.id.tvProcessingComplete);
        // The screen is destroyed before its intent reaches the service, so the failure becomes
        // the second notification and the screen's text stays empty.
        screen.pause().stop().destroy();
        assertFailureNotified(2);
        assertEquals("", text.getText().toString());
    }

    private void assertFailureNotified(int count) throws Exception {
        // This delivers the intents queued by the pick or by the processing screen. Reusing the
        // controller makes the second call use withIntent instead of creating another service.
        service = TestSupport.deliverStartedServices(service);
        TestSupport.settle(200);
        List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(count, all.size());
        // count - 1 selects the newest notification.
        assertEquals(app.getString(R.string.processing_failed), all.get(count - 1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void cutTimesFollowDurationAndLength() {
        Utils utils = new Utils(app);
        // A 25 000 ms clip gives "10,20". A 30 000 ms clip also gives "10,20", with no cut at 30.
        // A 5000 ms clip still gives "10".
        assertEquals("10,20", utils.getStoryStartEndTimeList(10, 25000));
        assertEquals("10,20", utils.getStoryStartEndTimeList(10, 30000));
        assertEquals("10", utils.getStoryStartEndTimeList(10, 5000));
    }
}
