/*
 * main runs the single test through JUnitCore and exits with 0 only when it passed, so a shell can
 * check the status. start prepares storage and the billing shadow before it builds the launcher
 * activity, so the app sees both from its first call. It then prints the home screen and, when a
 * video is named, hands the activity to trim. trim gives the metadata shadow the file's real
 * duration, measured by ffprobe, before the pick. It then answers the picker, the length dialog
 * and the status dialog in the order the app opens them, and reads the saved stories back through
 * StoryTrimmerListManager.
 */
package trimmer.story.com.storytrimmer.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import trimmer.story.com.storytrimmer.R;
import trimmer.story.com.storytrimmer.TestSupport;
import trimmer.story.com.storytrimmer.managers.StoryTrimmerListManager;

import com.library.shared.storiessdk.models.Chapter;
import com.library.shared.storiessdk.models.Story;
import com.library.shared.storiessdk.utils.StoryListType;

/**
 * Runs the app under Robolectric, its host on this machine, as Android would: Robolectric creates
 * StoryTrimmerApp from the manifest, and this launches the manifest's launcher activity with the
 * external storage at -Dstorage, the storage permissions granted and no Play Store, then prints the
 * home screen.
 * With -Dvideo=FILE it picks that file as the gallery would hand it back, chooses the default
 * length, starts the service that the app asks for, waits for the trim and prints the result.
 * Only the host's part is here (with TestSupport, which the tests share); the app's own classes do
 * the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        // Each failure's full trace goes to stderr; the exit code is the only summary.
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The default is relative to the working directory, and getAbsoluteFile fixes the path
        // handed on. The result of mkdirs is ignored because a folder that already exists serves
        // as well.
        File storage = new File(System.getProperty("storage", "target/storage")).getAbsoluteFile();
        storage.mkdirs();
        // Done before the activity is built so that its setup already sees this storage.
        TestSupport.storage(storage, true);
        Application app = RuntimeEnvironment.getApplication();
        // No Play Store on this machine: its billing service does not bind (Robolectric binds any by default).
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");

        // The launcher is read from the manifest rather than named here, so the host follows
        // whatever activity the manifest declares. setup drives it through create, start, resume
        // and visible.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        TestSupport.settle(1000);
        System.out.println("Storage: " + Environment.getExternalStorageDirectory());
        printHome(activity);

        // The empty default means no trim: only the home screen is printed.
        String video = System.getProperty("video", "");
        if (!video.isEmpty()) {
            trim(activity, new File(video).getAbsoluteFile());
        }
    }

    private void trim(Activity activity, File video) throws Exception {
        // The metadata shadow knows nothing of real files, so the duration is registered under the
        // same path the app will query; it is null when ffprobe prints nothing.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, probeDurationMs(video));
        activity.findViewById(R.id.btUpload).performClick();
        // This takes the request the upload button started; its intent is needed so that
        // receiveResult answers that same request.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        System.out.println("Picker: " + picker.getAction() + " " + picker.getType());
        // The reply looks like a gallery's: RESULT_OK with the file's Uri as the data.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        TestSupport.settle(200);

        // The newest dialog is taken to be the length choice; its pre-checked item is the default
        // length.
        AlertDialog lengthDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int checked = lengthDialog.getListView().getCheckedItemPosition();
        System.out.println("Length chosen: " + lengthDialog.getListView().getItemAtPosition(checked));
        // Clicking the already checked position, with the position also as the id, confirms the
        // default without changing it.
        lengthDialog.getListView().performItemClick(null, checked, checked);
        TestSupport.settle(200);
        Dialog statusDialog = ShadowDialog.getLatestDialog();
        TextView description = statusDialog.findViewById(R.id.tvDescription);
        System.out.println("Status: " + description.getText());

        // Printing the text again after the wait shows the status the dialog ended on.
        TestSupport.awaitChange(description, null, 120000);
        System.out.println("Status: " + description.getText());

        // The timeline is reloaded from storage rather than read from the adapter; its first story
        // is printed as the newest, with each chapter's video url.
        ArrayList<Story> stories = StoryTrimmerListManager.getInstance().loadHomeTimeline(StoryListType.HOME_TIMELINE, 0, new ArrayList<String>());
        if (!stories.isEmpty()) {
            System.out.println("Newest story " + stories.get(0).getTitle() + ":");
            for (Chapter chapter : stories.get(0).getChapterList()) {
                System.out.println("  " + chapter.getVideoUrl());
            }
        }
    }

    /**
     * ffprobe must be on the PATH and prints the container duration in seconds as one bare number.
     * For example, 25.04 becomes "25040" milliseconds.
     */
    private static String probeDurationMs(File video) throws Exception {
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=noprint_wrappers=1:nokey=1", video.getPath()).start();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(probe.getInputStream()))) {
            String line = reader.readLine();
            // The line is read before waiting; stderr is never read, and -v error keeps it short.
            probe.waitFor();
            return line == null ? null : String.valueOf(Math.round(Double.parseDouble(line.trim()) * 1000));
        }
    }

    /**
     * Rows are not taken from the screen. Each one is created and bound through the adapter,
     * measured at a width of exactly 1080 pixels and laid out, so every row is printed, even one a
     * RecyclerView would not attach.
     */
    private static void printHome(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("Toolbar: " + toolbar.getTitle());
        System.out.println("Buttons: " + ((TextView) activity.findViewById(R.id.btUpload)).getText()
                + " | " + ((TextView) activity.findViewById(R.id.btRecord)).getText());
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        RecyclerView.Adapter adapter = list.getAdapter();
        // A list without an adapter counts as empty.
        int count = adapter == null ? 0 : adapter.getItemCount();
        System.out.println("List: " + count + " rows");
        for (int i = 0; i < count; i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            holder.itemView.layout(0, 0, 1080, holder.itemView.getMeasuredHeight());
            List<String> texts = new ArrayList<>();
            collectTexts(holder.itemView, texts);
            System.out.println("  Row " + i + ": " + String.join(" | ", texts));
        }
        View promo = activity.findViewById(R.id.llPromotionalAppAdContainer);
        if (promo.getVisibility() == View.VISIBLE) {
            System.out.println("Promo: " + ((TextView) activity.findViewById(R.id.tvAppName)).getText()
                    + " | " + ((TextView) activity.findViewById(R.id.tvAppDescription)).getText());
        } else {
            System.out.println("Promo: hidden");
        }
    }

    /**
     * Walks depth-first in child order. A view that is not VISIBLE hides its whole subtree, and a
     * TextView with empty text adds nothing.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
