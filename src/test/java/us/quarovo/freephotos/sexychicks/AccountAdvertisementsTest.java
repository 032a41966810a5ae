/*
 * Robolectric tests for the AccountAdvertisements promo screen. Each test builds the activity from
 * an intent carrying a package, a title, a description and two drawable ids, then checks what the
 * screen shows or which activity it starts. When both ids are set, the bundled drawables are
 * shown. When the promo id is zero, both images come from bitmaps saved in the app's private files
 * as "icon" and "promo". When there are no extras, or nothing can be shown, the screen finishes
 * and starts MainActivity.
 */
package us.quarovo.freephotos.sexychicks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class AccountAdvertisementsTest
{
    /**
     * Builds the launch intent with fixed text extras; icon and promo are drawable resource ids,
     * and a test passes 0 for either to ask for no bundled drawable.
     */
    private static Intent promo(int icon, int promo) {
        return new Intent(RuntimeEnvironment.getApplication(), AccountAdvertisements.class)
                .putExtra("package", "com.example.promo")
                .putExtra("title", "Promo title")
                .putExtra("description", "Promo text")
                .putExtra("icon", icon)
                .putExtra("promo", promo);
    }

    /**
     * setup() runs create, start and resume, so when it returns the views are filled in and any
     * move to MainActivity has already been requested.
     */
    private static AccountAdvertisements open(Intent intent) {
        return Robolectric.buildActivity(AccountAdvertisements.class, intent).setup().get();
    }

    /** Asserts that the activity has finished and started MainActivity, and returns that intent. */
    private static Intent assertMovedToMain(Activity activity) {
        // Checked before the next intent is read, so a screen that started MainActivity but stayed
        // open still fails.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * getCreatedFromResId gives the resource id the icon drawable was loaded from, or -1 when it
     * was not loaded from a resource, for example when it was decoded from a file.
     */
    private static int iconResource(Activity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.ads_app_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheBundledDrawablesWhenBothIdsAreGiven() {
        AccountAdvertisements activity = open(promo(R.drawable.qhtt, R.drawable.qgrbs));
        assertFalse(activity.isFinishing());
        assertEquals("Promo title", ((TextView) activity.findViewById(R.id.ads_app_title)).getText().toString());
        assertEquals("Promo text", ((TextView) activity.findViewById(R.id.ads_app_desc)).getText().toString());
        assertEquals(R.drawable.qhtt, iconResource(activity));
    }

    @Test
    public void showsTheSavedFilesWhenAnIdIsZero() throws Exception {
        // A 4x4 PNG is written to the private files "icon" and "promo", the names the screen reads
        // when an id is 0.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        for (String name : new String[] {"icon", "promo"})
            try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, Context.MODE_PRIVATE)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        AccountAdvertisements activity = open(promo(R.drawable.qhtt, 0));
        assertFalse(activity.isFinishing());
        // -1 shows the icon came from the saved file even though a nonzero icon id was passed: a
        // promo id of 0 alone is enough to switch both images to the files.
        assertEquals(-1, iconResource(activity));
        assertTrue(((ImageView) activity.findViewById(R.id.ads_image)).getDrawable() != null);
    }

    @Test
    public void goesToMainActivityWithoutExtrasOrImageFiles() {
        assertMovedToMain(open(new Intent(RuntimeEnvironment.getApplication(), AccountAdvertisements.class)));
        // Ids 0 and 0 with no image files written in this test must also end on MainActivity.
        Intent main = assertMovedToMain(open(promo(0, 0)));
        // MainActivity must accept the intent the promo screen built and stay open.
        assertFalse(Robolectric.buildActivity(MainActivity.class, main).setup().get().isFinishing());
    }

    @Test
    public void installOpensTheStorePageAndCloses() {
        AccountAdvertisements activity = open(promo(R.drawable.qhtt, R.drawable.qgrbs));
        activity.findViewById(R.id.ads_ok).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.promo", store.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeOpensMainActivity() {
        AccountAdvertisements activity = open(promo(R.drawable.qhtt, R.drawable.qgrbs));
        activity.findViewById(R.id.ads_closing).performClick();
        assertMovedToMain(activity);
    }
}
