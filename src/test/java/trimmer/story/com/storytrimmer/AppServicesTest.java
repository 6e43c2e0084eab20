/*
 * Robolectric tests of MainActivity's app-level services. They cover the rate prompt and the
 * foreground counter behind it, the upgrade path when no billing service binds, the promotional
 * app ad fed by string resources or remote-config JSON, a debug toast, and crash-report logging.
 * Helpers read strings and default shared preferences from the Robolectric application, force the
 * stored foreground count before a resume, and consume the next started VIEW intent. Promo tests
 * launch a fresh activity each time, so each check sees the config written just before it.
 */
package trimmer.story.com.storytrimmer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.library.shared.storiessdk.managers.StoriesSdkCrashReportManager;

import java.io.File;
import java.util.Collections;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import trimmer.story.com.storytrimmer.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A system property outlives the test, so it is cleared here; otherwise a missing-file path
     * set by one test would steer config loading in later tests.
     */
    @After public void clearConfig() {
        System.clearProperty("remoteconfig.file");
    }

    private static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * commit writes synchronously, so the forced count is in place before the following resume
     * reads it.
     */
    private static void count(int n) {
        prefs().edit().putInt(s(R.string.PREFERENCE_APP_FOREGROUND_COUNT), n).commit();
    }

    /** The rate dialog that shows after a resume with the stored count n, or null. */
    private static AlertDialog resumeAt(ActivityController<MainActivity> c, int n) throws Exception {
        count(n);
        // Pausing and then resuming runs the activity's resume handling again against the count
        // just stored.
        c.pause().resume();
        TestSupport.settle(100);
        Dialog d = ShadowDialog.getLatestDialog();
        // An earlier, dismissed dialog can still be the latest one, so isShowing separates a new
        // prompt from an old one.
        return d != null && d.isShowing() ? (AlertDialog) d : null;
    }

    private static void menu(MainActivity a, int id) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    /**
     * This consumes the next started intent, so two calls read two different starts. It fails if
     * that start was not ACTION_VIEW, and it throws NullPointerException if nothing was started.
     */
    private static String opened(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i.getDataString();
    }

    @Test
    public void rateFromDrawerOpensStoreAndStopsThePrompt() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        menu(c.get(), R.id.nav_rate);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle(100);
        assertEquals(s(R.string.app_store_url), opened(c.get()));
        // Confirming stores the flag, and the flag blocks later prompts: a resume at stored count
        // 10, which prompts in the next test, shows nothing here.
        assertTrue(prefs().getBoolean(s(R.string.PREFERENCE_RATING_CONFIRMED), false));
        assertNull(resumeAt(c, 10));
    }

    @Test
    public void resumePromptsOnlyAtNonzeroMultiplesOfTheThreshold() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle(100);
        // The cases fit a prompt when the stored count, before its increment, is a nonzero
        // multiple of five. The first launch (0) and a stored 6 do not prompt; 5 and 10 do.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, prefs().getInt(s(R.string.PREFERENCE_APP_FOREGROUND_COUNT), 0));
        assertNull(resumeAt(c, 6));
        AlertDialog d = resumeAt(c, 5);
        // The count is still incremented on a prompting resume: a stored 5 becomes 6.
        assertEquals(6, prefs().getInt(s(R.string.PREFERENCE_APP_FOREGROUND_COUNT), 0));
        // Declining closes the prompt, opens nothing and leaves the confirmed flag unset, so the
        // next multiple prompts again.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.settle(100);
        assertFalse(d.isShowing());
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        assertFalse(prefs().getBoolean(s(R.string.PREFERENCE_RATING_CONFIRMED), false));
        assertNotNull(resumeAt(c, 10));
    }

    @Test
    public void upgradeBeforeBillingInitialisedUnlocksNothing() throws Exception {
        // No Play Store here: its billing service does not bind (Robolectric binds any service by default).
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        // Storage is granted and upload is tapped; answering the picker's result with a file URI
        // brings up the trim-length dialog.
        TestSupport.storage(tmp.getRoot(), true);
        MainActivity a = TestSupport.launch();
        a.findViewById(R.id.btUpload).performClick();
        File video = tmp.newFile("v.mp4");
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(video)));
        TestSupport.settle(100);
        AlertDialog length = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button is Upgrade, present because nothing is bought yet. It is the first of
        // two upgrade attempts, and the drawer item is the second.
        length.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        menu(a, R.id.nav_upgrade);
        TestSupport.settle(100);
        // The length dialog closes because standard builder buttons dismiss on tap, even though no
        // purchase started.
        assertFalse(length.isShowing());
        // Each attempt logs once under the billing library's tag, hence exactly two entries.
        assertEquals(2, ShadowLog.getLogsForTag("BillingProcessor").stream()
                .filter(l -> l.msg.equals("Billing not initialized.")).count());
        // Nothing is unlocked: the purchase flag stays false and the drawer still offers Upgrade.
        assertFalse(prefs().getBoolean(s(R.string.PREFERENCE_FULL_VERSION_PURCHASED), false));
        assertTrue(((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_upgrade).isVisible());
    }

    /**
     * Builds one icon-ad JSON object whose description is the title followed by " text", which
     * promo() then checks for.
     */
    private static String ad(String appId, String title) {
        return "{\"app_id\":\"" + appId + "\",\"src\":\"http://x/i.png\",\"title\":\"" + title
                + "\",\"description\":\"" + title + " text\",\"link\":\"market://details?id=" + appId + "\"}";
    }

    private void config(String json) throws Exception {
        TestSupport.remoteConfig(tmp.newFile(), "custom_ad_list", json);
    }

    /**
     * Nine of the ten ads carry the app's own package id. Only one other ad exists, so seeing it
     * shows that own-app entries are skipped rather than chosen.
     */
    private static final String ADS = "{\"icon_ads_array\":[" + String.join(",",
            Collections.nCopies(9, ad("trimmer.story.com.storytrimmer", "Self"))) + "," + ad("com.other", "Other") + "]}";

    /** Launches over a story folder and returns the promo container after checking its texts. */
    private View promo(String name, String description) throws Exception {
        TestSupport.storage(tmp.getRoot(), true);
        TestSupport.storyFolder(tmp.getRoot(), "20261210_100000", 1);
        MainActivity a = TestSupport.launch();
        assertEquals(name, ((TextView) a.findViewById(R.id.tvAppName)).getText().toString());
        assertEquals(description, ((TextView) a.findViewById(R.id.tvAppDescription)).getText().toString());
        return a.findViewById(R.id.llPromotionalAppAdContainer);
    }

    @Test
    public void promoShowsStringsThenARemoteConfigAdSkippingOwnApp() throws Exception {
        // With no remote config, the name, description and store link all come from string
        // resources.
        View p = promo(s(R.string.promotional_app_name), s(R.string.promotional_app_description));
        assertEquals(View.VISIBLE, p.getVisibility());
        p.performClick();
        assertEquals(s(R.string.promotional_app_store_url), opened((Activity) p.getContext()));
        // A new config file and a fresh launch, so the second check sees the remote ad.
        config(ADS);
        p = promo("Other", "Other text");
        assertEquals(View.VISIBLE, p.getVisibility());
        p.performClick();
        assertEquals("market://details?id=com.other", opened((Activity) p.getContext()));
    }

    @Test
    public void promoKeepsStringsOnFailedFetchOrBadJsonAndHidesOnceBought() throws Exception {
        // A bought full version hides the promo even though the config supplies an ad; its texts
        // are still filled.
        prefs().edit().putBoolean(s(R.string.PREFERENCE_FULL_VERSION_PURCHASED), true).commit();
        config(ADS);
        assertEquals(View.GONE, promo("Other", "Other text").getVisibility());
        // Clearing preferences un-buys the full version for the remaining cases.
        prefs().edit().clear().commit();
        // A path to a file that does not exist makes config loading fail; the promo keeps the
        // string texts and stays visible.
        System.setProperty("remoteconfig.file", new File(tmp.getRoot(), "missing.xml").getPath());
        String name = s(R.string.promotional_app_name), text = s(R.string.promotional_app_description);
        assertEquals(View.VISIBLE, promo(name, text).getVisibility());
        // JSON cut off mid-object cannot be parsed, and the outcome matches a failed load.
        config("{\"icon_ads_array\":[{\"app_id\":\"com.other\",");
        assertEquals(View.VISIBLE, promo(name, text).getVisibility());
    }

    @Test
    public void debugModeShowsToast() throws Exception {
        TestSupport.launch();
        // Launching alone raises this toast, so the app runs here with debug mode on.
        assertEquals("Debug mode on", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sdkCrashMessageReachesCrashlyticsLog() {
        // The crash manager joins tag and message with one space and logs the result under the
        // Crashlytics tag, which Robolectric's ShadowLog captures.
        StoriesSdkCrashReportManager.getInstance().reportMessage("StoryPagerActivity", "playback error 1");
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream()
                .anyMatch(l -> l.msg.equals("StoryPagerActivity playback error 1")));
    }
}
