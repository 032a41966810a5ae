/*
 * Robolectric tests for FirstActivity, the launcher screen: its window flags, the rating prompt,
 * the interstitial, the network check and the choice of screen behind the start button. setUp
 * resets LocalHosts, the local HTTP server that answers the app's https requests, and sends
 * AsyncTask work into the tasks list, so background fetches run only when runTasks pumps them. A
 * typical test sets the promo line or store status, launches, runs the tasks and clicks start. A
 * valid remote promo leads to AccountAdvertisements with saved images; a failed one falls back to
 * a built-in promo picked by offlineAdSelected; bad store data leaves start on MainActivity.
 */
package us.quarovo.freephotos.sexychicks;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RatingBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest
{
    /**
     * Queued AsyncTask bodies in submission order; JUnit makes a new test instance per test, so
     * the queue starts empty each time.
     */
    private final List<Runnable> tasks = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        LocalHosts.reset();
        // The executor's execute is tasks::add, so background work is stored rather than run until
        // runTasks takes it.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
    }

    private FirstActivity launch() {
        return Robolectric.buildActivity(FirstActivity.class).setup().get();
    }

    /** Runs the AsyncTasks in order, each one's onPostExecute included; a bounded number. */
    private void runTasks() {
        // Each task's completion is posted to the main looper, so the looper is idled after every
        // run; the limit of 10 stops a chain of tasks that keep scheduling more from looping
        // forever.
        for (int i = 0; i < 10 && !tasks.isEmpty(); i++) {
            tasks.remove(0).run();
            shadowOf(getMainLooper()).idle();
        }
        // Fails if work is still queued after 10 rounds.
        assertTrue(tasks.isEmpty());
    }

    /**
     * Returns the intent the start button fired, or null if it started nothing.
     */
    private Intent clickStart(FirstActivity activity) {
        activity.findViewById(R.id.first_ok).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Registers the package with the shadow package manager, so package lookups in the app find it
     * installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Reads the private mInterstitialAd field by reflection; renaming that field makes these tests
     * throw NoSuchFieldException.
     */
    private static InterstitialAd interstitial(FirstActivity activity) throws Exception {
        Field field = FirstActivity.class.getDeclaredField("mInterstitialAd");
        field.setAccessible(true);
        return (InterstitialAd) field.get(activity);
    }

    /**
     * The rating dialog's custom view is a FrameLayout whose first child is the RatingBar, as
     * AppRater.showDialog builds it. The stars are set, Rate is pressed, and the looper is idled
     * so the click's work runs.
     */
    private static void rate(int stars) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup frame = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        ((RatingBar) frame.getChildAt(0)).setRating(stars);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void opensFullScreenWithStartButton() {
        FirstActivity activity = launch();
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // A null support action bar means the screen's theme has no action bar.
        assertNull(activity.getSupportActionBar());
        assertEquals("Start", ((Button) activity.findViewById(R.id.first_ok)).getText().toString());
    }

    @Test
    public void fourStarsOpenTheStorePageAndTheAppStopsAsking() {
        FirstActivity activity = launch();
        // The dialog is already up on the first launch. By AppRater.appLaunched, that needs
        // timesToLaunch of at most 1 and daysToWait of at most 0: with launches 1 and 0 ms
        // elapsed, 1 >= timesToLaunch and 0 >= daysToWait days.
        rate(4);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());

        // The second launch shares SharedPreferences, where "rated" is now true, so appLaunched
        // returns early and no further dialog is shown.
        int shown = ShadowDialog.getShownDialogs().size();
        launch();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void fewerStarsOpenNoStorePage() {
        FirstActivity activity = launch();
        // Four stars open the store and three do not, so the minimum number of stars FirstActivity
        // sets is 4.
        rate(3);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loadsTheInterstitialAgainAfterEachClose() throws Exception {
        // The interstitial is loaded as soon as the screen opens.
        InterstitialAd interstitial = interstitial(launch());
        assertTrue(interstitial.isLoaded());
        // InterstitialAd.show here clears the loaded flag and calls onAdClosed at once, so a
        // loaded ad afterwards means the activity's close listener requested a new one.
        interstitial.show();
        assertTrue(interstitial.isLoaded());
    }

    @Test
    public void remotePromoSavesItsImagesAndStartOpensIt() {
        // The promo line holds package, title and description separated by '?'.
        LocalHosts.promoLine = "com.example.promo?Promo title?Promo text";
        FirstActivity activity = launch();
        runTasks();
        // LocalHosts answers any path ending in .jpg with a JPEG, so both downloads must have been
        // saved as nonempty "icon" and "promo" files.
        assertTrue(new File(activity.getFilesDir(), "icon").length() > 0);
        assertTrue(new File(activity.getFilesDir(), "promo").length() > 0);

        Intent promo = clickStart(activity);
        assertEquals(AccountAdvertisements.class.getName(), promo.getComponent().getClassName());
        assertEquals("com.example.promo", promo.getStringExtra("package"));
        assertEquals("Promo title", promo.getStringExtra("title"));
        assertEquals("Promo text", promo.getStringExtra("description"));
        // The intent carries no drawable id, so the screen has to use the files just saved.
        assertFalse(promo.hasExtra("icon"));
    }

    @Test
    public void promoLineWithTooFewFieldsLeavesStartOnMainActivity() {
        // Only two of the three '?' fields are given, so the promo is rejected before any image is
        // saved.
        LocalHosts.promoLine = "com.example.promo?Promo title";
        FirstActivity activity = launch();
        runTasks();
        assertFalse(new File(activity.getFilesDir(), "icon").exists());
        assertEquals(MainActivity.class.getName(), clickStart(activity).getComponent().getClassName());
    }

    @Test
    public void withoutNetworkToastsAndStartOpensMainActivity() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication()
                .getSystemService(ConnectivityManager.class);
        // A null active network makes the app show the toast and skip the fetch: no task is
        // queued.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FirstActivity activity = launch();
        assertEquals("Turn on INTERNET to use all features", ShadowToast.getTextOfLatestToast());
        assertTrue(tasks.isEmpty());
        assertEquals(MainActivity.class.getName(), clickStart(activity).getComponent().getClassName());
    }

    @Test
    public void builtInPromoWhenTheRemoteOneFails() {
        // promoLine is null after reset, so the promo request gets a 404 and the remote promo
        // fails.
        FirstActivity activity = launch();
        runTasks();
        // offlineAdSelected is one index into the parallel built-in arrays; the intent's package,
        // title, description, icon and promo must all come from that same index.
        int i = activity.offlineAdSelected;
        Intent promo = clickStart(activity);
        assertEquals(AccountAdvertisements.class.getName(), promo.getComponent().getClassName());
        assertEquals(FirstActivity.ads_packages[i], promo.getStringExtra("package"));
        assertEquals(FirstActivity.ads_titles[i], promo.getStringExtra("title"));
        assertEquals(FirstActivity.ads_description[i], promo.getStringExtra("description"));
        assertEquals(FirstActivity.ads_icons[i], promo.getIntExtra("icon", 0));
        assertEquals(FirstActivity.ads_promos[i], promo.getIntExtra("promo", 0));
    }

    @Test
    public void builtInPromoWhenThePromotedAppIsInstalled() {
        LocalHosts.promoLine = "com.example.promo?Promo title?Promo text";
        // The promoted package is reported as installed, so the remote promo is dropped before its
        // images are fetched and a built-in one is offered.
        install("com.example.promo");
        FirstActivity activity = launch();
        runTasks();
        assertFalse(new File(activity.getFilesDir(), "icon").exists());
        assertTrue(Arrays.asList(FirstActivity.ads_packages).contains(clickStart(activity).getStringExtra("package")));
    }

    @Test
    public void storePageOtherThan200LeavesStartOnMainActivity() {
        // /store/ requests now get 404. The promo line is also missing here, so this shows that a
        // non-200 store answer keeps even the built-in promo from being offered.
        LocalHosts.storeStatus = 404;
        FirstActivity activity = launch();
        runTasks();
        assertEquals(MainActivity.class.getName(), clickStart(activity).getComponent().getClassName());
    }

    @Test
    public void installedBundledAppShowsTheInterstitial() throws Exception {
        // With every built-in package installed, no built-in promo is left to offer, and the
        // interstitial is shown instead.
        for (String packageName : FirstActivity.ads_packages)
            install(packageName);
        FirstActivity activity = launch();
        final int[] closed = {0};
        // This replaces the activity's own listener, so closing does not reload the ad, and closed
        // counts how many times show() ran with a loaded ad: exactly once.
        interstitial(activity).setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                closed[0]++;
            }
        });
        runTasks();
        assertEquals(1, closed[0]);
    }

    @Test
    public void backShowsTheUnityVideoThenFinishes() {
        FirstActivity activity = launch();
        // The Unity monetization class here reports every placement ready after initialize and
        // finishes a shown ad at once, so the activity is already finishing when onBackPressed
        // returns.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
