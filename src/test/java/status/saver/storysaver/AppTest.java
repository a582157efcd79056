/*
 * Gives the app's Robolectric tests a shared setup. setUp points the database file property at an
 * empty JSON tree, starts an image host over the sample picture's folder, registers Picasso's
 * provider, grants storage writes and moves external storage to the save folder's parent. tearDown
 * stops the host, resets a static of the pager adapter and deletes everything recorded in made.
 * Subclasses call writeDatabase again before starting a screen, build trees with language and make
 * files with statusFile. Background loading is awaited with await, which row also uses.
 */
package status.saver.storysaver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import imagehost.ImageHost;
import status.saver.storysaver.activities.MainActivity;
import status.saver.storysaver.adapters.StatusPagerAdapter;
import status.saver.storysaver.utils.StatusFolders;

/**
 * What every test of the app shares: the host's part (the database stand-in on a tree that the
 * test writes, the image host, Picasso's provider, the storage permission), removing after each
 * test the files that it or the app made in the status folders, and waiting for the app's loaders.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    /**
     * Tab positions in the main screen's TabLayout; page passes them both to getTabAt and into the
     * fragment tag.
     */
    static final int CATEGORIES_TAB = 0;
    static final int IMAGES_TAB = 1;
    static final int VIDEOS_TAB = 2;
    static final int SAVED_TAB = 3;
    /**
     * A relative path, so it resolves against the test process's working folder; its parent folder
     * is what the image host serves.
     */
    static final File SAMPLE_PICTURE = new File("stubs/sample/images/red.png");

    @Rule
    public final TemporaryFolder temporaryFolder = new TemporaryFolder();

    /**
     * A new host for each test, made in setUp and stopped in tearDown.
     */
    protected ImageHost host;
    /**
     * Files and folders to delete after the test. tearDown walks the list backwards, so files
     * added by statusFile go before the top folders that setUp recorded.
     */
    private final List<File> made = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        host = new ImageHost(SAMPLE_PICTURE.getParentFile(), 0);
        Robolectric.setupContentProvider(PicassoProvider.class, "status.saver.storysaver.com.squareup.picasso");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // shared storage holds the status folders, as on a phone
        ShadowEnvironment.setExternalStorageDirectory(saveDir().getParentFile().toPath());
        // each test has a new app data folder, and FileProvider keeps the folders it first saw
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Every test starts from an empty tree, so a screen started without another writeDatabase
        // call sees no languages.
        writeDatabase(new JSONObject());
        // what the test or the app makes in folders that aren't there yet goes with them
        for (File folder : new File[]{StatusFolders.WHATSAPP_STATUSES_DIR,
                StatusFolders.WHATSAPP_BUSINESS_STATUSES_DIR, saveDir()}) {
            // Only a missing folder is recorded, and only its highest missing ancestor, so folders
            // that existed before the test are never deleted. For a/b/c where only a exists, b is
            // recorded and later removed whole.
            File top = topMissing(folder);
            if (top != null) {
                made.add(top);
            }
        }
    }

    @After
    public void tearDown() {
        host.stop();
        // statusType is static and outlives the activity, so it is set back to 0 before the next
        // test.
        StatusPagerAdapter.statusType = 0;
        for (int i = made.size() - 1; i >= 0; i--) {
            deleteAll(made.get(i));
        }
    }

    /**
     * Each call writes a new temporary file and points the system property at it, so the latest
     * tree is the one read. The file lasts until the TemporaryFolder rule removes it after the
     * test.
     */
    protected void writeDatabase(JSONObject tree) throws IOException {
        File file = temporaryFolder.newFile();
        Files.write(file.toPath(), tree.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.database.file", file.getPath());
    }

    /**
     * A language node with categories named as given (ids c1, c2, ...), each with the number of
     * statuses given after its name (ids s01, s02, ...), all showing the sample picture.
     */
    protected JSONObject language(Object... namesAndCounts) throws Exception {
        JSONObject categories = new JSONObject();
        JSONObject statuses = new JSONObject();
        // Arguments alternate name and count. An odd number of them throws
        // ArrayIndexOutOfBoundsException, and a count that isn't an Integer throws
        // ClassCastException. For language("Love", 2, "Joy", 0), categories gets c1 Love and c2
        // Joy, while statuses gets c1 with s01 and s02 and an empty c2.
        for (int i = 0; i < namesAndCounts.length; i += 2) {
            String id = "c" + (i / 2 + 1);
            categories.put(id, new JSONObject().put("name", namesAndCounts[i]));
            JSONObject category = new JSONObject();
            for (int s = 1; s <= (Integer) namesAndCounts[i + 1]; s++) {
                // %02d pads the number to two digits, so string order matches number order up to
                // s99.
                category.put(String.format("s%02d", s), new JSONObject().put("path", host.url(SAMPLE_PICTURE.getName())));
            }
            statuses.put(id, category);
        }
        return new JSONObject().put("categories", categories).put("statuses", statuses);
    }

    /**
     * Makes a file in the folder, with the sample picture's bytes; it goes after the test.
     */
    protected File statusFile(File folder, String name) throws IOException {
        // mkdirs makes any missing parents too; setUp already recorded the highest of them, so
        // they are deleted as well.
        folder.mkdirs();
        File file = new File(folder, name);
        // Files.copy without options throws if the target exists, so each name can be made only
        // once per test.
        Files.copy(SAMPLE_PICTURE.toPath(), file.toPath());
        made.add(file);
        return file;
    }

    protected File saveDir() {
        return new File(StatusFolders.SAVE_DIR);
    }

    /**
     * The highest of the folder and its parents that doesn't exist yet, or null.
     */
    private static File topMissing(File folder) {
        File top = null;
        // Climbs while each path is missing, so a folder that already exists gives null at once.
        for (File file = folder; file != null && !file.exists(); file = file.getParentFile()) {
            top = file;
        }
        return top;
    }

    /**
     * Deletes children first, because File.delete fails on a folder that isn't empty. listFiles
     * gives null for a plain file or a missing path, which ends the recursion.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /**
     * Runs the main looper, while the app's worker threads and the image host answer, until the
     * condition holds; fails after ten seconds.
     */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Runs main-looper tasks due within 20 ms of shadow time, then sleeps 20 ms of real
            // time so worker threads and the host can answer. Each pass takes at least 20 ms, so
            // the limit allows no more than about 500 passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static MainActivity startMain() {
        // setup drives the activity through create, start, post-create and resume, and makes it
        // visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The view of the main screen's page of this tab, once the user has selected the tab.
     */
    protected static View page(MainActivity activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.tablayout)).getTabAt(tab).select();
        // Selecting the tab posts the page switch, so the looper is run before the lookup. The tag
        // has the form FragmentPagerAdapter gives its pages.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab).getView();
    }

    /**
     * Calls the private listener directly, skipping the gesture, so the layout's own refreshing
     * state is never set.
     */
    protected static void pullToRefresh(SwipeRefreshLayout layout) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    protected static Intent nextStartedActivity() {
        // Takes the oldest recorded start not yet taken, or null when none is left, so each
        // started intent can be taken only once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The row's view once the list has laid it out.
     */
    protected static View row(RecyclerView list, int position) {
        // Waits for the holder because the adapter and layout may arrive later; the second lookup
        // runs only after await has seen a holder at that position.
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
