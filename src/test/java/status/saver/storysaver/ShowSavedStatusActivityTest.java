/*
 * Tests the viewer that opens when a status is tapped in the Images, Videos or Saved grid. It
 * pages through the folder's statuses starting from the tapped one and saves a byte-equal copy
 * into the save folder. It shares through the FileProvider with read permission and hides save for
 * statuses already saved. With no pages it does nothing, and it starts a video on replay. Status
 * files come from AppTest.statusFile and are removed after each test.
 */
package status.saver.storysaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

import status.saver.storysaver.activities.ShowSavedStatusActivity;
import status.saver.storysaver.utils.StatusFolders;

public class ShowSavedStatusActivityTest extends AppTest {

    /**
     * The viewer as a tap on the tab's grid row opens it, its pages loaded.
     */
    private ShowSavedStatusActivity viewer(int tab, int listId, int position) {
        // Starts a new main screen, taps the grid row, then starts the viewer with the intent that
        // the tap recorded.
        RecyclerView grid = page(startMain(), tab).findViewById(listId);
        row(grid, position).performClick();
        ShowSavedStatusActivity viewer = start(ShowSavedStatusActivity.class, nextStartedActivity());
        ViewPager pages = viewer.findViewById(R.id.view_pager);
        // The viewer is returned only once its pager has an adapter.
        await(() -> pages.getAdapter() != null);
        return viewer;
    }

    @Test
    public void viewerPagesFromTheTappedStatusAndSavesAndSharesIt() throws Exception {
        statusFile(StatusFolders.WHATSAPP_STATUSES_DIR, "a.jpg");
        File second = statusFile(StatusFolders.WHATSAPP_STATUSES_DIR, "b.jpg");
        statusFile(StatusFolders.WHATSAPP_STATUSES_DIR, "c.jpg");
        // Tapping position 1 of the three images must open the viewer on page 1, which the save
        // below shows is b.jpg.
        ShowSavedStatusActivity viewer = viewer(IMAGES_TAB, R.id.recyclerView, 1);
        ViewPager pages = viewer.findViewById(R.id.view_pager);

        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        // Next and previous move the pager by exactly one page each.
        viewer.findViewById(R.id.next).performClick();
        assertEquals(2, pages.getCurrentItem());
        viewer.findViewById(R.id.previous).performClick();
        assertEquals(1, pages.getCurrentItem());

        viewer.findViewById(R.id.save_btn).performClick();
        assertEquals("Download complete.", ShadowToast.getTextOfLatestToast());
        // The saved copy keeps the file name and must match the source byte for byte.
        assertArrayEquals(Files.readAllBytes(second.toPath()), Files.readAllBytes(new File(saveDir(), "b.jpg").toPath()));

        viewer.findViewById(R.id.share_btn).performClick();
        await(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent share = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The external path in the URI is the status folder under the storage root that setUp set.
        assertEquals(Uri.parse("content://status.saver.storysaver.fileprovider/external/WhatsApp/Media/.Statuses/b.jpg"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The share must let the receiving app read the URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aLoneStatusIsPaged() throws Exception {
        File picture = statusFile(StatusFolders.WHATSAPP_STATUSES_DIR, "a.jpg");
        ViewPager pages = viewer(IMAGES_TAB, R.id.recyclerView, 0).findViewById(R.id.view_pager);
        assertEquals(1, pages.getAdapter().getCount());

        // With the image deleted, the folder holds only b.mp4, so the one-page case is checked for
        // videos too.
        picture.delete();
        statusFile(StatusFolders.WHATSAPP_STATUSES_DIR, "b.mp4");
        pages = viewer(VIDEOS_TAB, R.id.statusRecyclerView, 0).findViewById(R.id.view_pager);
        assertEquals(1, pages.getAdapter().getCount());
    }

    @Test
    public void withNoPagesSaveAndShareDoNothing() throws Exception {
        statusFile(StatusFolders.WHATSAPP_STATUSES_DIR, "a.mp4");
        statusFile(StatusFolders.WHATSAPP_STATUSES_DIR, "b.mp4");
        // The viewer is started directly with the images action for a c.jpg that doesn't exist,
        // while the folder holds only videos.
        ShowSavedStatusActivity viewer = start(ShowSavedStatusActivity.class, new Intent().putExtra("action", "images")
                .putExtra("file_path", new File(StatusFolders.WHATSAPP_STATUSES_DIR, "c.jpg").getPath()));
        ViewPager pages = viewer.findViewById(R.id.view_pager);
        await(() -> pages.getAdapter() != null);

        viewer.findViewById(R.id.save_btn).performClick();
        viewer.findViewById(R.id.share_btn).performClick();
        // With no pages, neither button toasts nor starts anything.
        assertNull(ShadowToast.getLatestToast());
        assertNull(nextStartedActivity());
    }

    @Test
    public void savedStatusesCannotBeSavedAgain() throws Exception {
        statusFile(saveDir(), "x.png");
        ShowSavedStatusActivity viewer = viewer(SAVED_TAB, R.id.recyclerView, 0);

        // A status opened from the Saved tab has its save button hidden.
        assertEquals(View.GONE, viewer.findViewById(R.id.save_btn).getVisibility());
    }

    @Test
    public void aVideoPagePlaysOnReplay() throws Exception {
        statusFile(StatusFolders.WHATSAPP_STATUSES_DIR, "a.mp4");
        statusFile(StatusFolders.WHATSAPP_STATUSES_DIR, "b.mp4");
        ShowSavedStatusActivity viewer = viewer(VIDEOS_TAB, R.id.statusRecyclerView, 0);
        ViewPager pages = viewer.findViewById(R.id.view_pager);
        // Each page carries the tag viewRoot followed by its position; this is the first page.
        View page = pages.findViewWithTag("viewRoot0");
        View replay = page.findViewById(R.id.replayButton);
        VideoView video = page.findViewById(R.id.videoView);

        assertEquals(View.VISIBLE, replay.getVisibility());
        // The shadow VideoView never prepares by itself, so the test calls the listener that the
        // screen set.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        replay.performClick();
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // Replay must start the video and hide its own button.
        assertEquals(View.GONE, replay.getVisibility());
    }
}
