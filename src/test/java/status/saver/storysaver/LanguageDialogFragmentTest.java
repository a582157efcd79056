/*
 * Tests choosing a content language from the navigation drawer. The dialog lists three languages,
 * and only the first row's thumbnail has a picture. Picking a language toasts, stores the choice
 * where AppHelper reads it, and makes a newly started main screen show that language's categories.
 * A second test checks that SettingsDatabase and AppHelper share the stored language, which starts
 * as English.
 */
package status.saver.storysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import status.saver.storysaver.activities.MainActivity;
import status.saver.storysaver.database.SettingsDatabase;
import status.saver.storysaver.utils.AppHelper;

public class LanguageDialogFragmentTest extends AppTest {

    @Test
    public void pickedLanguageIsStoredAndItsCategoriesAreShown() throws Exception {
        writeDatabase(new JSONObject()
                .put("english", language("Love", 1))
                .put("urdu", language("Ghazal", 1)));
        MainActivity activity = startMain();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_language, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's list is looked up only after the looper has run, so the dialog is showing.
        ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // populateItems lays out the ListView's rows so getChildAt can reach them.
        shadowOf(languages).populateItems();

        String[] names = {"English", "Urdu", "Pashto"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) languages.getChildAt(i).findViewById(R.id.tv_language_name_save)).getText());
        }
        assertNotNull(((ImageView) languages.getChildAt(0).findViewById(R.id.iv_thumbnail)).getDrawable());
        // Only the first row is expected to have a drawable in its thumbnail.
        assertNull(((ImageView) languages.getChildAt(1).findViewById(R.id.iv_thumbnail)).getDrawable());

        shadowOf(languages).performItemClick(1);
        assertEquals("Content type changed to Urdu. Please refresh the screen.", ShadowToast.getTextOfLatestToast());
        assertEquals("Urdu", new AppHelper(activity).getLanguage());

        // A new main screen is started, since the toast asks the user to refresh; the tree's urdu
        // node holds Ghazal.
        RecyclerView categories = page(startMain(), CATEGORIES_TAB).findViewById(R.id.recyclerView);
        assertEquals("Ghazal", ((TextView) row(categories, 0).findViewById(R.id.category_title)).getText());
    }

    @Test
    public void theFirstSettingsRowHoldsTheLanguage() {
        // A first instance is made and dropped, so the check covers building SettingsDatabase
        // twice and still reading English.
        new SettingsDatabase(RuntimeEnvironment.getApplication());
        SettingsDatabase settings = new SettingsDatabase(RuntimeEnvironment.getApplication());
        AppHelper helper = new AppHelper(RuntimeEnvironment.getApplication());
        assertEquals("English", helper.getLanguage());

        // The value is set through one object and read through another, so both must use the same
        // stored value.
        settings.setLanguage("Pashto");
        assertEquals("Pashto", helper.getLanguage());
    }
}
