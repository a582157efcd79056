/*
 * Runs the app end to end under Robolectric for a person to read, with no assertions. The image
 * host, the database file property and the pictures are all in place before MainActivity starts,
 * so whatever it loads on start finds them. After a fixed wait, the window is drawn to a PNG and
 * its texts are printed. The host is stopped in finally, whichever step fails.
 */
package status.saver.storysaver;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import imagehost.ImageHost;
import status.saver.storysaver.activities.MainActivity;
import status.saver.storysaver.utils.StatusFolders;

/**
 * The app's start, not a test: surefire leaves it out by its name, and it runs with
 * -Dtest=StartApp. Beside the host's part that AppTest does (the image host, Picasso's provider,
 * the storage permission granted as a user would), it points the database stand-in at the sample
 * in stubs/, serves the sample's pictures, puts pictures in the statuses folder as the messaging
 * app would, starts MainActivity after MyApp (Robolectric makes the application), lets the loaders
 * run, writes target/screen.png and prints what the screen shows. The pictures are removed at the
 * end.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    /**
     * The port that the sample database's paths name.
     */
    private static final int SAMPLE_PORT = 8765;

    @Test
    public void start() throws Exception {
        File sample = new File("stubs/sample");
        // The port is fixed rather than 0 because the paths stored in the sample database name it,
        // and the server answers from this line on.
        ImageHost sampleHost = new ImageHost(new File(sample, "images"), SAMPLE_PORT);
        // FirebaseDatabase reads this property at every query, so it must be set before
        // MainActivity starts and any listener's post runs.
        System.setProperty("firebase.database.file", new File(sample, "database.json").getPath());
        try {
            for (String name : new String[]{"a.jpg", "b.jpg", "c.png"}) {
                statusFile(StatusFolders.WHATSAPP_STATUSES_DIR, name);
            }
            MainActivity activity = startMain();
            // Thirty rounds of 100 ms: idleFor moves the paused main looper's clock and runs what
            // is due on it, while the sleep gives background threads about 3 s of real time to
            // finish and post their answers.
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }

            View screen = activity.getWindow().getDecorView();
            // With the w360dp-h640dp-xhdpi qualifiers (density 2), a decor view that fills the
            // window is 720×1280 pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream png = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }

            TabLayout tabs = activity.findViewById(R.id.tablayout);
            StringBuilder titles = new StringBuilder();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                boolean selected = i == tabs.getSelectedTabPosition();
                // Brackets mark the selected tab, so tabs A, B and C with B selected print "Tabs:
                // A [B] C".
                titles.append(selected ? " [" : " ").append(tabs.getTabAt(i).getText()).append(selected ? "]" : "");
            }
            System.out.println("Tabs:" + titles);
            System.out.println("Text on the pages:");
            printTexts(activity.findViewById(R.id.viewpager));
            for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
                System.out.println("Toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
            }
            System.out.println("Screen: target/screen.png");
        } finally {
            sampleHost.stop();
        }
    }

    /**
     * Walks depth first. A view that is not VISIBLE hides its whole subtree, and a TextView with
     * empty text prints nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
