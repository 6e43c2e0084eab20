package trimmer.story.com.storytrimmer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import trimmer.story.com.storytrimmer.activities.MainActivity;
import trimmer.story.com.storytrimmer.services.TrimVideoService;

/**
 * What the tests need of the host: storage, permissions, story folders, a running looper and the
 * service starts that Android would make.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Points the external storage at the folder and grants the storage permissions. */
    public static void storage(File folder, boolean granted) {
        ShadowEnvironment.setExternalStorageDirectory(folder.toPath());
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /** A story folder named by its date-time, holding empty pieces 0 to pieces - 1. */
    public static File storyFolder(File storage, String dateTime, int pieces) throws IOException {
        File folder = new File(storage, "StoryTrimmer/" + dateTime);
        folder.mkdirs();
        for (int i = 0; i < pieces; i++) {
            new File(folder, "story_piece_" + i + "_" + dateTime + ".mp4").createNewFile();
        }
        return folder;
    }

    public static MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(300);
        return activity;
    }

    /** Runs the main looper for the given time, letting background work post its results. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Delivers the started services until the text changes (or the time runs out), then the
     * intents that followed, such as the cancel intent; returns the service.
     */
    public static ServiceController<TrimVideoService> awaitChange(TextView text, ServiceController<TrimVideoService> service,
                                                                  long millis) throws InterruptedException {
        String before = text.getText().toString();
        for (long end = System.currentTimeMillis() + millis; text.getText().toString().equals(before) && System.currentTimeMillis() < end; ) {
            service = deliverStartedServices(service);
            settle(100);
        }
        return deliverStartedServices(service);
    }

    /** Writes the "fetched" remote config value to the file and names it for the stand-in. */
    public static void remoteConfig(File file, String key, String json) throws IOException {
        Files.writeString(file.toPath(), "<defaultsMap><entry><key>" + key + "</key><value>"
                + json.replace("&", "&amp;").replace("<", "&lt;") + "</value></entry></defaultsMap>");
        System.setProperty("remoteconfig.file", file.getPath());
    }

    /** A clip of testsrc made by ffmpeg, with a key frame every second. */
    public static File clip(File folder, int seconds) throws Exception {
        File clip = new File(folder, "clip.mp4");
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "testsrc=duration=" + seconds + ":size=64x48:rate=10", "-g", "10", clip.getPath())
                .inheritIO().start();
        ffmpeg.waitFor();
        return clip;
    }

    /** Starts TrimVideoService with each intent the app started it with, as Android would. */
    public static ServiceController<TrimVideoService> deliverStartedServices(ServiceController<TrimVideoService> service) {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(TrimVideoService.class.getName())) {
                service = service == null ? Robolectric.buildService(TrimVideoService.class, started).create() : service.withIntent(started);
                service.startCommand(0, 1);
            }
        }
        return service;
    }
}
