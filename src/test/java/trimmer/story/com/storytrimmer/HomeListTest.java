/*
 * Checks how MainActivity fills its home list from story folders that TestSupport writes under a
 * temporary storage root. Folders without pieces are dropped, and the rest are listed by folder
 * name, descending, each with its piece count. Without storage permission, no adapter is set at
 * all. In both cases the loading spinner ends hidden.
 */
package trimmer.story.com.storytrimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.library.shared.sharedsdk.utils.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import trimmer.story.com.storytrimmer.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeListTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsFoldersOfPiecesNewestFirstWithTheirCounts() throws Exception {
        TestSupport.storage(tmp.getRoot(), true);
        TestSupport.storyFolder(tmp.getRoot(), "20261201_100000", 2);
        TestSupport.storyFolder(tmp.getRoot(), "20261210_100000", 3);
        // A folder with zero pieces; an adapter count of 2 out of three folders shows it is left
        // out.
        TestSupport.storyFolder(tmp.getRoot(), "20261215_100000", 0);
        MainActivity activity = TestSupport.launch();

        RecyclerView list = activity.findViewById(R.id.recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        // The expected title uses the same Utils call the app makes, upper-cased, so the test does
        // not depend on the clock.
        String since = new Utils(activity).getFolderCreatedSince("20261210_100000").toUpperCase();
        assertEquals(since, rowText(list, 0, R.id.tvTitle));
        // Row 0 holds the later-named folder's 3 pieces and row 1 the earlier one's 2, confirming
        // the descending name order.
        assertEquals("3 videos", rowText(list, 0, R.id.tvfolderVideosLength));
        assertEquals("2 videos", rowText(list, 1, R.id.tvfolderVideosLength));
        assertEquals(View.GONE, activity.findViewById(R.id.pbLoading).getVisibility());
    }

    @Test
    public void withoutStoragePermissionsNothingLoadsAndTheSpinnerHides() throws Exception {
        TestSupport.storage(tmp.getRoot(), false);
        TestSupport.storyFolder(tmp.getRoot(), "20261210_100000", 3);
        MainActivity activity = TestSupport.launch();

        // No adapter at all, rather than an empty one.
        assertNull(((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter());
        assertEquals(View.GONE, activity.findViewById(R.id.pbLoading).getVisibility());
    }

    private static String rowText(RecyclerView list, int position, int id) {
        // This throws if the row is not laid out, since findViewHolderForAdapterPosition then
        // returns null.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
