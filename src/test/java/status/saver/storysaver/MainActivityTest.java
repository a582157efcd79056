/*
 * Tests the main screen. On start, Firebase must be set up and four tabs must show with Images
 * selected, and the tabs appear only once storage permission is granted. The drawer and top
 * buttons must open the about page, the how-to dialog, the invite chooser and the language sheet.
 * Back must exit only when pressed twice within two seconds.
 */
package status.saver.storysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import status.saver.storysaver.activities.MainActivity;
import status.saver.storysaver.fragments.LanguageDialogFragment;

public class MainActivityTest extends AppTest {

    @Test
    public void startSetsUpFirebaseAndOpensFourTabsOnImages() {
        MainActivity activity = startMain();

        assertFalse(FirebaseApp.getApps(activity).isEmpty());
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        assertEquals(4, tabs.getTabCount());
        // The first tab is checked for an icon, the other three for their text.
        assertNotNull(tabs.getTabAt(0).getIcon());
        assertEquals("Images", tabs.getTabAt(1).getText());
        assertEquals("Videos", tabs.getTabAt(2).getText());
        assertEquals("Saved", tabs.getTabAt(3).getText());
        // Position 1 means the screen opens on Images rather than on the categories tab at 0.
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    @Test
    public void storagePermissionIsAskedAndTabsComeOnlyWhenGranted() {
        // Undoes setUp's grant, so the screen has to ask for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = startMain();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        TabLayout tabs = activity.findViewById(R.id.tablayout);

        // The screen is expected to answer request code 1. A denial toasts and leaves the tab
        // layout empty, and a later grant fills it with four tabs.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.showedToast("Sorry, this app requires external storage permission."));
        assertEquals(0, tabs.getTabCount());

        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(4, tabs.getTabCount());
    }

    @Test
    public void drawerAndTopButtonsOpenTheirScreens() {
        MainActivity activity = startMain();
        NavigationView navigation = activity.findViewById(R.id.nav_view);

        activity.findViewById(R.id.open_drawer).performClick();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // the drawer slides as frames are drawn, which Robolectric doesn't do by itself
        View screen = activity.getWindow().getDecorView();
        // A bitmap the size of the window to draw into; drawing on each await pass lets the
        // drawer's slide go on.
        Canvas frame = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        await(() -> {
            screen.draw(frame);
            return drawer.isDrawerOpen(GravityCompat.START);
        });

        navigation.getMenu().performIdentifierAction(R.id.nav_about_app, 0);
        ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(R.id.custom);
        WebView page = (WebView) custom.getChildAt(0);
        // The about dialog's custom area holds a WebView that loads the bundled privacy page.
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(page).getLastLoadedUrl());

        for (int howTo : new int[]{R.id.nav_how_to, R.id.action_button}) {
            // reset clears the last dialog, so each pass reads the dialog that its own action
            // opened.
            ShadowDialog.reset();
            if (howTo == R.id.action_button) {
                activity.findViewById(howTo).performClick();
            } else {
                navigation.getMenu().performIdentifierAction(howTo, 0);
            }
            TextView text = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(activity.getString(R.string.how_to_text), text.getText().toString());
        }

        for (int invite : new int[]{R.id.nav_invite_friends, R.id.invite_friends_button}) {
            if (invite == R.id.invite_friends_button) {
                activity.findViewById(invite).performClick();
            } else {
                navigation.getMenu().performIdentifierAction(invite, 0);
            }
            // The started intent wraps the share in EXTRA_INTENT, and the shared text must end
            // with the app's package as an id query.
            Intent share = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=status.saver.storysaver"));
        }

        navigation.getMenu().performIdentifierAction(R.id.nav_language, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The language sheet is found under this tag once the looper has run the fragment commit.
        assertTrue(activity.getSupportFragmentManager()
                .findFragmentByTag("Bottom Sheet Dialog Fragment") instanceof LanguageDialogFragment);
    }

    @Test
    public void secondBackWithinTwoSecondsExits() {
        MainActivity activity = startMain();

        activity.onBackPressed();
        assertTrue(ShadowToast.showedToast("Please click BACK again to exit"));
        assertFalse(activity.isFinishing());
        // 2001 ms moves past the two-second window, so the next press toasts again instead of
        // exiting; the third press comes right after and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
