/*
 * A smoke test that Robolectric runs under the app's own Application class. It checks that a fully
 * set-up MainActivity has its toolbar title, upload and record buttons, list, rate and upgrade
 * drawer items, and a hidden loading spinner.
 */
package trimmer.story.com.storytrimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import trimmer.story.com.storytrimmer.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void mainActivityStartsUnderTheApp() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof StoryTrimmerApp);
        // setup() drives the activity through create, start, resume and visible, so the views
        // reflect a resumed screen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Story Trimmer", toolbar.getTitle().toString());
        assertNotNull(activity.findViewById(R.id.btUpload));
        assertNotNull(activity.findViewById(R.id.btRecord));
        assertNotNull(activity.findViewById(R.id.recyclerview));
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertNotNull(nav.getMenu().findItem(R.id.nav_rate));
        assertNotNull(nav.getMenu().findItem(R.id.nav_upgrade));
        // With no storage prepared in this test, the spinner already ends GONE after setup.
        assertEquals(View.GONE, activity.findViewById(R.id.pbLoading).getVisibility());
    }
}
