package status.saver.storysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import status.saver.storysaver.activities.PreviewStatusActivity;
import status.saver.storysaver.activities.ShowStatusesActivity;

public class CategoryTest extends AppTest {

    private RecyclerView categories() {
        return page(startMain(), CATEGORIES_TAB).findViewById(R.id.recyclerView);
    }

    @Test
    public void categoriesTabShowsEachCategoryWithItsStripAndAnAdAfterTheSecond() throws Exception {
        writeDatabase(new JSONObject().put("english", language("Love", 12, "Friendship", 1, "Motivation", 1)));
        RecyclerView categories = categories();

        await(() -> categories.getAdapter() != null);
        assertEquals(4, categories.getAdapter().getItemCount());
        assertEquals("Love", ((TextView) row(categories, 0).findViewById(R.id.category_title)).getText());
        assertEquals("Friendship", ((TextView) row(categories, 1).findViewById(R.id.category_title)).getText());
        assertTrue(((ViewGroup) row(categories, 2)).getChildAt(0) instanceof com.facebook.ads.AdView);

        RecyclerView strip = row(categories, 0).findViewById(R.id.rv_firebase_statuses);
        await(() -> strip.getAdapter().getItemCount() == 10);
        ImageView thumbnail = row(strip, 0).findViewById(R.id.iv_thumbnail);
        await(() -> thumbnail.getDrawable() != null);

        row(strip, 0).performClick();
        Intent preview = nextStartedActivity();
        assertEquals(PreviewStatusActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(host.url("red.png"), preview.getStringExtra("path"));
    }

    @Test
    public void noCategoriesOrAnUnreadableDatabaseToast() throws Exception {
        categories();
        await(() -> ShadowToast.showedToast("New statuses will be added soon!"));

        ShadowToast.reset();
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
        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals(1, grid.getAdapter().getItemViewType(3));
        ImageView thumbnail = row(grid, 0).findViewById(R.id.status_thumbnail);
        await(() -> thumbnail.getDrawable() != null);
        row(grid, 0).performClick();
        assertEquals(host.url("red.png"), nextStartedActivity().getStringExtra("path"));

        writeDatabase(new JSONObject().put("english", language("Love", 2)));
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        pullToRefresh(refresh);
        await(() -> grid.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aFailedReadOfACategoryToasts() {
        System.setProperty("firebase.database.file", "missing.json");
        start(ShowStatusesActivity.class, new Intent().putExtra("category_id", "c1"));
        await(() -> ShadowToast.showedToast("Some error occured!"));
    }
}
