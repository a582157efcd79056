/*
 * Tests the categories tab and a category's grid against trees built by AppTest.language. It
 * covers the rows, the ad row, each category's strip of statuses and their thumbnails, and opening
 * previews and the grid. It also covers pull to refresh, hiding the cell of a failed picture, and
 * the toasts for an empty or unreadable database. Each test writes its tree before the screen that
 * reads it starts or refreshes.
 */
package status.saver.storysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import status.saver.storysaver.activities.MainActivity;
import status.saver.storysaver.activities.PreviewStatusActivity;
import status.saver.storysaver.activities.ShowStatusesActivity;

public class CategoryTest extends AppTest {

    /**
     * Starts a new main screen on each call and returns the list on its categories page.
     */
    private RecyclerView categories() {
        return page(startMain(), CATEGORIES_TAB).findViewById(R.id.recyclerView);
    }

    @Test
    public void categoriesTabShowsEachCategoryWithItsStripAndAnAdAfterTheSecond() throws Exception {
        writeDatabase(new JSONObject().put("english", language("Love", 12, "Friendship", 1, "Motivation", 1)));
        RecyclerView categories = categories();

        await(() -> categories.getAdapter() != null);
        // Three categories plus one ad row make four items, with the ad at position 2, after the
        // second category.
        assertEquals(4, categories.getAdapter().getItemCount());
        assertEquals("Love", ((TextView) row(categories, 0).findViewById(R.id.category_title)).getText());
        assertEquals("Friendship", ((TextView) row(categories, 1).findViewById(R.id.category_title)).getText());
        assertTrue(((ViewGroup) row(categories, 2)).getChildAt(0) instanceof com.facebook.ads.AdView);

        RecyclerView strip = row(categories, 0).findViewById(R.id.rv_firebase_statuses);
        // Love has 12 statuses, but its strip is expected to hold only 10.
        await(() -> strip.getAdapter().getItemCount() == 10);
        ImageView thumbnail = row(strip, 0).findViewById(R.id.iv_thumbnail);
        await(() -> thumbnail.getDrawable() != null);

        row(strip, 0).performClick();
        Intent preview = nextStartedActivity();
        assertEquals(PreviewStatusActivity.class.getName(), preview.getComponent().getClassName());
        // The preview gets the status's http path, here the host's URL for the sample picture,
        // since every status made by language points at that picture.
        assertEquals(host.url("red.png"), preview.getStringExtra("path"));
    }

    /**
     * Hides the list's first cell for its failed picture, then scrolls the list on, so that its
     * cells are used again for later statuses; these all show.
     */
    private static void assertCellsUsedAgainShow(RecyclerView list) {
        // Row 0 is the status with the missing picture, which must turn GONE once its load fails.
        await(() -> row(list, 0).getVisibility() == View.GONE);
        // Forty steps of 50 pixels scroll the list through its 30 cells. The looper runs after
        // each step so that binds and loads finish before the cells are checked.
        for (int step = 0; step < 40; step++) {
            list.scrollBy(50, 50);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View cell = list.getChildAt(i);
                // Position 0 stays hidden and is skipped. Any recycled cell bound to a later
                // position must be visible again, so a GONE left over from the failed cell shows
                // up here.
                if (list.getChildAdapterPosition(cell) > 0) {
                    assertEquals(View.VISIBLE, cell.getVisibility());
                }
            }
        }
    }

    @Test
    public void aFailedPictureHidesOnlyItsOwnCell() throws Exception {
        // Love's first status names a picture that the host doesn't have
        JSONObject english = language("Love", 30);
        // Only s01's path changes; the other 29 statuses keep the sample picture.
        english.getJSONObject("statuses").getJSONObject("c1").getJSONObject("s01").put("path", host.url("missing.png"));
        writeDatabase(new JSONObject().put("english", english));
        // The same check runs first on the tab's strip and then on the category's own grid.
        assertCellsUsedAgainShow(row(categories(), 0).findViewById(R.id.rv_firebase_statuses));

        ShowStatusesActivity activity = start(ShowStatusesActivity.class, new Intent().putExtra("category_id", "c1"));
        assertCellsUsedAgainShow(activity.findViewById(R.id.recyclerView));
    }

    @Test
    public void categoriesThatAnswerAfterTheScreenIsLeftAreDropped() throws Exception {
        writeDatabase(new JSONObject().put("english", language("Love", 1, "Friendship", 1)));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        // the switch makes the pages' views anew, and their categories are read again
        ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_business_statuses, 0);
        // The screen is destroyed before the looper runs, so the database answers arrive after the
        // views are gone. The test has no assertion and passes if handling those answers throws
        // nothing.
        main.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noCategoriesOrAnUnreadableDatabaseToast() throws Exception {
        // setUp's empty tree has no languages, which is expected to toast.
        categories();
        await(() -> ShadowToast.showedToast("New statuses will be added soon!"));

        ShadowToast.reset();
        // A database file path that doesn't exist gives the failed read, which must show the same
        // toast.
        System.setProperty("firebase.database.file", "missing.json");
        categories();
        await(() -> ShadowToast.showedToast("New statuses will be added soon!"));
    }

    @Test
    public void categoryOpensAGridOfAllItsStatusesWithAnAdAfterEveryThree() throws Exception {
        writeDatabase(new JSONObject().put("english", language("Love", 5)));
        RecyclerView categories = categories();

        row(categories, 0).findViewById(R.id.btn_view_all).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(ShowStatusesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("c1", intent.getStringExtra("category_id"));
        ShowStatusesActivity activity = start(ShowStatusesActivity.class, intent);
        RecyclerView grid = activity.findViewById(R.id.recyclerView);

        await(() -> grid.getAdapter() != null);
        // Five statuses with an ad after every three give six items: three statuses, the ad at
        // position 3, then two more.
        assertEquals(6, grid.getAdapter().getItemCount());
        // View type 1 marks the ad row.
        assertEquals(1, grid.getAdapter().getItemViewType(3));
        ImageView thumbnail = row(grid, 0).findViewById(R.id.status_thumbnail);
        await(() -> thumbnail.getDrawable() != null);
        row(grid, 0).performClick();
        assertEquals(host.url("red.png"), nextStartedActivity().getStringExtra("path"));

        // The new tree is read only on refresh; two statuses give no ad row, so the count drops to
        // 2.
        writeDatabase(new JSONObject().put("english", language("Love", 2)));
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        pullToRefresh(refresh);
        await(() -> grid.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aFailedReadOfACategoryToasts() {
        System.setProperty("firebase.database.file", "missing.json");
        start(ShowStatusesActivity.class, new Intent().putExtra("category_id", "c1"));
        // A missing database file while opening a category must toast the error text.
        await(() -> ShadowToast.showedToast("Some error occured!"));
    }
}
