/*
 * Checks that every screen with an ad slot ends up showing a Facebook banner. The screens covered
 * are the main screen's four tab pages, a category's grid, the remote preview and the saved-status
 * viewer. Each screen is started through AppTest's helpers, and one shared check waits for the
 * slot to fill before it tests what went in. The preview and the viewer are also expected to hold
 * an object in their interstitialAd field.
 */
package status.saver.storysaver;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import status.saver.storysaver.activities.MainActivity;
import status.saver.storysaver.activities.PreviewStatusActivity;
import status.saver.storysaver.activities.ShowSavedStatusActivity;
import status.saver.storysaver.activities.ShowStatusesActivity;
import status.saver.storysaver.utils.StatusFolders;

public class AdsTest extends AppTest {

    /**
     * Waits up to await's ten seconds for the container to get any child, then requires that its
     * first child be a Facebook AdView; a banner added at any later index would fail the check.
     */
    private static void assertFacebookBanner(View root, int containerId) {
        ViewGroup container = root.findViewById(containerId);
        await(() -> container.getChildCount() > 0);
        assertTrue(container.getChildAt(0) instanceof com.facebook.ads.AdView);
    }

    @Test
    public void googleAdsThatFailToLoadFallBackToFacebook() throws Exception {
        MainActivity main = startMain();
        assertFacebookBanner(page(main, CATEGORIES_TAB), R.id.banner_container);
        assertFacebookBanner(page(main, IMAGES_TAB), R.id.banner_container);
        // The videos page keeps its banner in a container with a different id from the other three
        // pages.
        assertFacebookBanner(page(main, VIDEOS_TAB), R.id.adsLayout);
        assertFacebookBanner(page(main, SAVED_TAB), R.id.banner_container);

        Activity statuses = start(ShowStatusesActivity.class, new Intent().putExtra("category_id", "c1"));
        assertFacebookBanner(statuses.getWindow().getDecorView(), R.id.ad_layout);

        Activity preview = start(PreviewStatusActivity.class,
                new Intent().putExtra("type", "image").putExtra("path", host.url("red.png")));
        assertFacebookBanner(preview.getWindow().getDecorView(), R.id.ad_container);
        // Reads the private field by reflection, so renaming interstitialAd in the activity breaks
        // this check at run time rather than at compile time.
        assertNotNull(ReflectionHelpers.getField(preview, "interstitialAd"));

        Activity viewer = start(ShowSavedStatusActivity.class, new Intent().putExtra("action", "images")
                .putExtra("file_path", statusFile(StatusFolders.WHATSAPP_STATUSES_DIR, "a.jpg").getPath()));
        assertFacebookBanner(viewer.getWindow().getDecorView(), R.id.ad_layout);
        assertNotNull(ReflectionHelpers.getField(viewer, "interstitialAd"));
    }
}
