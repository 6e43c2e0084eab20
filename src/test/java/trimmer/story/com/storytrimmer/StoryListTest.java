/*
 * Robolectric tests of the story list's taps and rows. They cover opening StoryPagerActivity from
 * a row and stepping its playback, ignoring a second tap while one opens, ecommerce ad rows built
 * from remote-config JSON, and the delete dialog. Each launch makes a fresh storage folder, writes
 * numbered story folders with the given piece counts, optionally writes the ecom config, and then
 * settles. Rows are compared by flattening each row view's texts into one space-separated string.
 */
package trimmer.story.com.storytrimmer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.library.shared.storiessdk.activities.StoryPagerActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import trimmer.story.com.storytrimmer.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StoryListTest {
    /**
     * Two ads under one store name. Their order in the row is not fixed, which is why the test
     * accepts either.
     */
    private static final String ADS = "{\"ecom_store_name\":\"Shop\",\"ecom_ads_array\":[" + ad("Hat") + "," + ad("Cap") + "]}";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Reassigned on every launch, so in a test with several launches it points at the last one's
     * folder.
     */
    private File storage;

    private static String ad(String t) {
        return "{\"src\":\"http://i/" + t + ".png\",\"icon_src\":\"i\",\"title\":\"" + t + "\",\"description\":\"d\",\"link\":\"https://shop/" + t + "\"}";
    }

    @After public void clearConfig() { System.clearProperty("remoteconfig.file"); }

    /** MainActivity over story folders 2026121i_100000 holding pieces[i] pieces, with ecom JSON fetched if given. */
    private MainActivity launch(String ecom, int... pieces) throws Exception {
        storage = tmp.newFolder();
        TestSupport.storage(storage, true);
        // Folder i gets name suffix i, so the last piece count becomes the newest folder, and that
        // folder is list row 0.
        for (int i = 0; i < pieces.length; i++) TestSupport.storyFolder(storage, "2026121" + i + "_100000", pieces[i]);
        if (ecom != null) TestSupport.remoteConfig(tmp.newFile(), "custom_ecom_ad_list", ecom);
        MainActivity a = TestSupport.launch();
        TestSupport.settle(500);
        return a;
    }

    private static RecyclerView list(MainActivity a) { return a.findViewById(R.id.recyclerview); }

    /**
     * Child index matches adapter position only while the list sits unscrolled at the top.
     */
    private static View row(MainActivity a, int i) { return list(a).getChildAt(i); }

    /**
     * Recurses depth-first and joins every TextView's text with spaces. The regex then collapses
     * the gaps left by empty texts and nested groups, so an ad row reads "Hat Cap".
     */
    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(text(((ViewGroup) v).getChildAt(i))).append(' ');
        return s.toString().trim().replaceAll("\\s+", " ");
    }

    private static List<String> rows(MainActivity a) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < list(a).getChildCount(); i++) r.add(text(row(a, i)));
        return r;
    }

    @Test
    public void rowTapOpensPagerThatPlaysPiecesInOrderThenFinishes() throws Exception {
        MainActivity a = launch(null, 2);
        row(a, 0).performClick();
        // The row's own spinner shows as soon as it is tapped, before the pager runs.
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.pbLoading).getVisibility());
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        Intent i = started.intent;
        // Expected values: the story folder under StoryTrimmer in the storage root, and piece n's
        // file URI with %d replaced by n.
        String folder = new File(storage, "StoryTrimmer/20261210_100000").getPath(), piece = "file://" + folder + "/story_piece_%d_20261210_100000.mp4";
        assertEquals(StoryPagerActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(5, started.options.getInt("android:activity.animType"));
        assertEquals(folder, i.getStringExtra(a.getString(R.string.EXTRA_VIDEO_FOLDER_PATH)));
        assertEquals(0, i.getIntExtra(a.getString(R.string.EXTRA_VIDEO_LIST_POSITION), -1));
        assertEquals("20261210_100000", i.getStringExtra(a.getString(R.string.EXTRA_VIDEO_FOLDER_TITLE)));
        // The transition image is the first piece's URI.
        assertEquals(String.format(piece, 0), i.getStringExtra(a.getString(R.string.EXTRA_TRANSITION_IMAGE_URL)));

        // The pager is built from the captured intent, as a real start would deliver it.
        StoryPagerActivity pager = Robolectric.buildActivity(StoryPagerActivity.class, i).setup().get();
        assertEquals(a.getString(R.string.TRANSITION_STORY_PHOTO), pager.findViewById(R.id.ivStoryImage).getTransitionName());
        VideoView video = pager.findViewById(R.id.vvStory);
        assertEquals(String.format(piece, 0), shadowOf(video).getVideoURIString());
        // Completing piece 0 loads piece 1 without finishing; onPrepared then hides the still
        // image.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(String.format(piece, 1), shadowOf(video).getVideoURIString());
        assertFalse(pager.isFinishing());
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, pager.findViewById(R.id.ivStoryImage).getVisibility());
        // A container tap finishes the pager and makes the still image visible again.
        pager.findViewById(R.id.flStoryContainer).performClick();
        assertTrue(pager.isFinishing());
        assertEquals(View.VISIBLE, pager.findViewById(R.id.ivStoryImage).getVisibility());

        // A second pager checks that a back press after playback starts ends the same way.
        pager = Robolectric.buildActivity(StoryPagerActivity.class, i).setup().get();
        shadowOf((VideoView) pager.findViewById(R.id.vvStory)).getOnPreparedListener().onPrepared(null);
        pager.onBackPressed();
        assertTrue(pager.isFinishing());
        assertEquals(View.VISIBLE, pager.findViewById(R.id.ivStoryImage).getVisibility());
    }

    @Test
    public void secondRowTapWhileLoadingDoesNothingUntilTransitionEnds() throws Exception {
        MainActivity a = launch(null, 1, 1);
        row(a, 0).performClick();
        row(a, 1).performClick();
        // The two taps produced exactly one start, and row 1 never showed its spinner.
        assertNotNull(shadowOf(a).getNextStartedActivity());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.pbLoading).getVisibility());
        // Once settled, row 0's spinner is gone and taps work again; the next start carries
        // position 1.
        TestSupport.settle(300);
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.pbLoading).getVisibility());
        row(a, 1).performClick();
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra(a.getString(R.string.EXTRA_VIDEO_LIST_POSITION), -1));
    }

    @Test
    public void ecomAdRowsShowDividerAndAdsAndAnAdTapOpensItsLink() throws Exception {
        MainActivity a = launch(ADS, 1);
        List<String> rows = rows(a);
        // The rows are one story row, then a divider with the store name, then one row holding the
        // embedded ad list.
        assertEquals(3, rows.size());
        assertEquals("Ad • Shop", rows.get(1));
        assertTrue(rows.get(2), rows.get(2).matches("(Hat Cap|Cap Hat)"));
        // Tapping the divider row or the ad row itself starts nothing; only an item inside the
        // embedded list opens a link.
        row(a, 1).performClick();
        row(a, 2).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        View ad = ((ViewGroup) row(a, 2).findViewById(R.id.rvEmbeddedList)).getChildAt(0);
        ad.performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The link follows the tapped ad's title, whichever of the two ads was laid out first.
        assertEquals("https://shop/" + text(ad), view.getDataString());
    }

    @Test
    public void noAdRowsOnEmptyListMalformedJsonOrOnceBought() throws Exception {
        // No stories means no ad rows either, even with valid ads configured.
        assertEquals(0, rows(launch(ADS)).size());
        // Forty characters cut the JSON before its ad array, so parsing fails and only the story
        // row remains.
        assertEquals(1, rows(launch(ADS.substring(0, 40), 1)).size());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.PREFERENCE_FULL_VERSION_PURCHASED), true).commit();
        // Once the full version is bought, the valid ads add no rows.
        assertEquals(1, rows(launch(ADS, 1)).size());
    }

    /**
     * Taps row 0's delete button and checks the count of dialogs shown so far, which includes
     * dismissed ones.
     */
    private static AlertDialog tapDelete(MainActivity a, int shown) {
        row(a, 0).findViewById(R.id.rlDeleteButton).performClick();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void deleteDialogCancelKeepsStoryAndDeleteRemovesFolderAndRow() throws Exception {
        MainActivity a = launch(null, 1, 2);
        File newest = new File(storage, "StoryTrimmer/20261211_100000");
        // The first dialog stays open, and a second tap still leaves the count at one. Cancel on
        // that dialog keeps the folder and both rows.
        tapDelete(a, 1);
        tapDelete(a, 1).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.settle(100);
        assertTrue(newest.exists());
        assertEquals(2, rows(a).size());
        // The count reaches two only after the first dialog is gone. Delete removes the newest
        // folder from disk, keeps the other one, and the list shrinks to it.
        tapDelete(a, 2).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle(500);
        assertFalse(newest.exists());
        assertTrue(new File(storage, "StoryTrimmer/20261210_100000").exists());
        List<String> rows = rows(a);
        assertEquals(1, rows.size());
        // The leading space stops "1 videos" from matching the tail of a count such as "11
        // videos".
        assertTrue(rows.get(0), rows.get(0).contains(" 1 videos"));
    }
}
