/*
 * Tests the preview of a remote status. Download must hand the picture's URL to DownloadManager
 * with a destination in Downloads/Status-Saver. Share must write the picture into the cache and
 * send it through the FileProvider. Back must finish the screen, and a local picture that never
 * loaded must be neither shared nor downloaded.
 */
package status.saver.storysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import status.saver.storysaver.activities.PreviewStatusActivity;
import status.saver.storysaver.activities.ShowStatusesActivity;

public class PreviewStatusActivityTest extends AppTest {

    /**
     * The preview of a category grid's first status, its picture loaded.
     */
    private PreviewStatusActivity preview() throws Exception {
        writeDatabase(new JSONObject().put("english", language("Love", 1)));
        // The preview is reached through a category grid, so its intent is the one the grid's tap
        // builds.
        ShowStatusesActivity statuses = start(ShowStatusesActivity.class, new Intent().putExtra("category_id", "c1"));
        RecyclerView grid = statuses.findViewById(R.id.recyclerView);
        row(grid, 0).performClick();
        PreviewStatusActivity preview = start(PreviewStatusActivity.class, nextStartedActivity());
        ImageView picture = preview.findViewById(R.id.status_imageview);
        await(() -> picture.getDrawable() != null);
        // The loading bar must be hidden once the picture shows.
        assertEquals(View.GONE, preview.findViewById(R.id.loading_bar).getVisibility());
        return preview;
    }

    @Test
    public void downloadEnqueuesThePictureIntoDownloads() throws Exception {
        PreviewStatusActivity preview = preview();

        preview.findViewById(R.id.download_button).performClick();
        // Success is toasted first; ShadowDownloadManager only records the enqueued request
        // instead of fetching it.
        await(() -> ShadowToast.showedToast("Download complete."));
        ShadowDownloadManager downloads = shadowOf((DownloadManager) preview.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(Uri.parse(host.url("red.png")), request.getUri());
        // The test fixes only part of the destination path: the Downloads folder with a
        // Status-Saver entry under it.
        assertTrue(request.getDestination().getPath().contains("/" + Environment.DIRECTORY_DOWNLOADS + "/Status-Saver"));
    }

    @Test
    public void shareSendsThePictureThroughTheFileProviderAndBackLeaves() throws Exception {
        PreviewStatusActivity preview = preview();

        preview.findViewById(R.id.action_button).performClick();
        // Sharing starts after background work, so the test waits by peeking and takes the intent
        // only afterwards.
        await(() -> shadowOf(preview).peekNextStartedActivity() != null);
        Intent share = nextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The content URI must point at images/shared_image.png in the cache, and that file must
        // have bytes in it.
        assertEquals(Uri.parse("content://status.saver.storysaver.fileprovider/images/shared_image.png"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(preview.getCacheDir(), "images/shared_image.png").length() > 0);

        preview.findViewById(R.id.back_button).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void anUnloadedLocalPictureIsNotSharedAndFailsToDownload() {
        // a.png is never made in the save folder, so this picture never loads.
        PreviewStatusActivity preview = start(PreviewStatusActivity.class, new Intent()
                .putExtra("type", "image").putExtra("path", new File(saveDir(), "a.png").getPath()));

        preview.findViewById(R.id.action_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Sharing without a loaded picture must start nothing.
        assertNull(nextStartedActivity());

        preview.findViewById(R.id.download_button).performClick();
        await(() -> ShadowToast.showedToast("Some error occured!"));
        // A failed download must toast the error and never the success text.
        assertFalse(ShadowToast.showedToast("Download complete."));
    }
}
