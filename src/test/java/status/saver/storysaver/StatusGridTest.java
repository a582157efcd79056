/*
 * Robolectric tests of MainActivity's three status tabs, driven by files created in the status and
 * save folders before the activity starts. Each test opens a tab's page and waits, through grid or
 * text, until a load has answered. It then checks row counts, the Intent that a row click starts,
 * the delete button's toasts, or the text shown in place of an empty grid. Checks poll with await
 * rather than reading at once, and assertSettlesAt also checks that a count stays.
 */
package status.saver.storysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import status.saver.storysaver.activities.MainActivity;
import status.saver.storysaver.activities.ShowSavedStatusActivity;
import status.saver.storysaver.utils.StatusFolders;

public class StatusGridTest extends AppTest {

    /**
     * Waits for an adapter holding exactly count rows, so a count only passed through on the way
     * to another also satisfies it; assertSettlesAt covers that case.
     */
    private static RecyclerView grid(View page, int listId, int count) {
        RecyclerView grid = page.findViewById(listId);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == count);
        return grid;
    }

    /**
     * The grid still holds count rows once every load that was started has answered.
     */
    private static void assertSettlesAt(RecyclerView grid, int count) throws InterruptedException {
        // The sleep gives loads still running off the main thread time to finish, and idle runs
        // the answers they posted. For example, two refreshes over three pictures must leave 3
        // rows, not 6.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, grid.getAdapter().getItemCount());
    }

    private static String text(View page, int textId) {
        TextView text = page.findViewById(textId);
        // Waiting for VISIBLE means the text is read only once the page has chosen to show it.
        await(() -> text.getVisibility() == View.VISIBLE);
        return text.getText().toString();
    }

    private static void assertOpensViewer(View row, String action, int position, File file) {
        row.performClick();
        Intent viewer = nextStartedActivity();
        assertEquals(ShowSavedStatusActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(action, viewer.getStringExtra("action"));
        // The default of -1 tells a missing extra apart from position 0.
        assertEquals(position, viewer.getIntExtra("position", -1));
        assertEquals(file.getAbsolutePath(), viewer.getStringExtra("file_path"));
    }

    @Test
    public void imagesTabShowsThePicturesOfTheStatusesFolder() throws Exception {
        // Only the .jpg and .png count as images, so the grid must reach 2, with a.jpg expected at
        // row 0.
        File first = statusFile(StatusFolders.WHATSAPP_STATUSES_DIR, "a.jpg");
        statusFile(StatusFolders.WHATSAPP_STATUSES_DIR, "b.png");
        statusFile(StatusFolders.WHATSAPP_STATUSES_DIR, "c.mp4");
        View page = page(startMain(), IMAGES_TAB);

        RecyclerView grid = grid(page, R.id.recyclerView, 2);
        assertOpensViewer(row(grid, 0), "images", 0, first);

        // Added after the first load, so only a refresh can show it. The two pulls come back to
        // back, so their loads may overlap.
        statusFile(StatusFolders.WHATSAPP_STATUSES_DIR, "d.jpg");
        pullToRefresh(page.findViewById(R.id.swipeRefresh));
        pullToRefresh(page.findViewById(R.id.swipeRefresh));
        assertSettlesAt(grid(page, R.id.recyclerView, 3), 3);
    }

    @Test
    public void videosTabShowsTheVideosWithAPlayIcon() throws Exception {
        File first = statusFile(StatusFolders.WHATSAPP_STATUSES_DIR, "a.mp4");
        statusFile(StatusFolders.WHATSAPP_STATUSES_DIR, "b.mp4");
        statusFile(StatusFolders.WHATSAPP_STATUSES_DIR, "c.jpg");
        View page = page(startMain(), VIDEOS_TAB);

        RecyclerView grid = grid(page, R.id.statusRecyclerView, 2);
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.iv_play_video_icon).getVisibility());
        assertOpensViewer(row(grid, 0), "videos", 0, first);

        // No files change, so two back-to-back refreshes must leave the 2 rows as they were.
        pullToRefresh(page.findViewById(R.id.frag_swipe_lay));
        pullToRefresh(page.findViewById(R.id.frag_swipe_lay));
        assertSettlesAt(grid(page, R.id.statusRecyclerView, 2), 2);
    }

    @Test
    public void savedTabShowsSavedFilesAndDeletesThem() throws Exception {
        // notes.txt is neither picture nor video and must be left out, giving 2 rows: x.mp4 at row
        // 0 and y.png at row 1.
        File video = statusFile(saveDir(), "x.mp4");
        File picture = statusFile(saveDir(), "y.png");
        statusFile(saveDir(), "notes.txt");
        View page = page(startMain(), SAVED_TAB);

        RecyclerView grid = grid(page, R.id.recyclerView, 2);
        assertOpensViewer(row(grid, 1), "saved", 1, picture);

        // On the Saved tab this button deletes the row's file. The remaining row is y.png, a
        // picture, so its play icon must be GONE.
        row(grid, 0).findViewById(R.id.btn_save_status).performClick();
        await(() -> ShadowToast.showedToast("Deleted successfully."));
        assertFalse(video.exists());
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, row(grid, 0).findViewById(R.id.iv_play_video_icon).getVisibility());

        // Removed behind the grid's back, so the row remains but the delete finds no file.
        picture.delete();
        row(grid, 0).findViewById(R.id.btn_save_status).performClick();
        await(() -> ShadowToast.showedToast("File does not exist."));
    }

    /**
     * The texts that the Images, Videos and Saved tabs show in place of their grids.
     */
    private static void assertEmptyTexts(int images, int videos, int saved) {
        MainActivity activity = startMain();
        View imagesPage = page(activity, IMAGES_TAB);
        SwipeRefreshLayout refresh = imagesPage.findViewById(R.id.swipeRefresh);
        // Refreshing and waiting until it stops makes sure a load has answered before the images
        // page's text is read.
        pullToRefresh(refresh);
        await(() -> !refresh.isRefreshing());
        assertEquals(activity.getString(images), text(imagesPage, R.id.emptyText));
        assertEquals(activity.getString(videos), text(page(activity, VIDEOS_TAB), R.id.emptyView));
        assertEquals(activity.getString(saved), text(page(activity, SAVED_TAB), R.id.emptyText));
    }

    @Test
    public void withoutFoldersTheTabsAskToInstallTheMessagingApp() {
        // No folders are made, so the tabs show install texts, and the Videos tab uses its own
        // string for this.
        assertEmptyTexts(R.string.install_whatsapp, R.string.whatsapp_not_found, R.string.install_whatsapp);
    }

    @Test
    public void emptyFoldersShowTheEmptyTexts() {
        StatusFolders.WHATSAPP_STATUSES_DIR.mkdirs();
        saveDir().mkdirs();
        assertEmptyTexts(R.string.no_who_statuses, R.string.no_status_message, R.string.saved_empty_text);
    }

    @Test
    public void aRefreshThatAnswersAfterTheScreenIsLeftIsDropped() {
        StatusFolders.WHATSAPP_STATUSES_DIR.mkdirs();
        // Built through the controller rather than startMain, so the test can drive the lifecycle
        // itself.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View page = page(main.get(), IMAGES_TAB);

        pullToRefresh(page.findViewById(R.id.swipeRefresh));
        // The activity is destroyed right after the pull, while the load it started may still be
        // running. The page view is kept so the test can see that the progress bar still ends
        // GONE.
        main.pause().stop().destroy();
        await(() -> page.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    @Test
    public void businessStatusesSwitchTheGridsToTheBusinessFolder() throws Exception {
        statusFile(StatusFolders.WHATSAPP_STATUSES_DIR, "a.jpg");
        statusFile(StatusFolders.WHATSAPP_STATUSES_DIR, "b.jpg");
        statusFile(StatusFolders.WHATSAPP_BUSINESS_STATUSES_DIR, "x.jpg");
        statusFile(StatusFolders.WHATSAPP_BUSINESS_STATUSES_DIR, "y.jpg");
        statusFile(StatusFolders.WHATSAPP_BUSINESS_STATUSES_DIR, "z.jpg");
        MainActivity activity = startMain();
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        grid(page(activity, IMAGES_TAB), R.id.recyclerView, 2);

        // Chooses the drawer item as a tap would. Its toast is checked at once, and the page is
        // looked up again through page rather than reused.
        navigation.getMenu().performIdentifierAction(R.id.nav_business_statuses, 0);
        assertEquals("Changed to business Statuses.", ShadowToast.getTextOfLatestToast());
        grid(page(activity, IMAGES_TAB), R.id.recyclerView, 3);

        navigation.getMenu().performIdentifierAction(R.id.nav_normal_statuses, 0);
        assertEquals("Changed to normal Statuses.", ShadowToast.getTextOfLatestToast());
        grid(page(activity, IMAGES_TAB), R.id.recyclerView, 2);
    }
}
