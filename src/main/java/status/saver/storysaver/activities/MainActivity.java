/*
 * Runs the main screen: a drawer activity that fills a tabbed ViewPager with a StatusPagerAdapter
 * once external storage write permission is confirmed, and stores the chosen status kind in the
 * adapter's static statusType. onCreate stores the activity in the static appContext and may load
 * a Facebook interstitial. It then wires the drawer and toolbar buttons and calls setupTabs(0),
 * either directly or later from onRequestPermissionsResult once the user grants the request.
 * Drawer items either delegate to AppHelper, open the language dialog, or rebuild the tabs with
 * type 1 or 0. statusType goes back to 0 in onStop, in onDestroy and on a back press that pops a
 * fragment.
 */
package status.saver.storysaver.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.Random;

import status.saver.storysaver.R;
import status.saver.storysaver.adapters.StatusPagerAdapter;
import status.saver.storysaver.fragments.LanguageDialogFragment;
import status.saver.storysaver.utils.AppHelper;

public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static handle to the latest MainActivity instance, assigned at the top of onCreate so other
     * classes can reach a Context; the lint warning about holding it statically is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    private ProgressBar progressBar;
    /**
     * Set by the first back press and cleared by a runnable 2000 ms later; a second press while it
     * is still true finishes the activity.
     */
    private boolean backPressedOnce = false;
    private AppHelper appActions;
    /**
     * Stays null unless the draw in onCreate hits, which is why every use checks for null first.
     */
    private InterstitialAd interstitialAd;

    /**
     * Rebuilds the pager for status kind type, 0 or 1 as passed from onCreate and the drawer.
     * statusType is written before setAdapter, so it already holds the new kind when the adapter's
     * pages are created.
     */
    private void setupTabs(int type) {
        TabLayout tabLayout = findViewById(R.id.tablayout);
        ViewPager viewPager = findViewById(R.id.viewpager);
        // Listeners of an earlier call go; setupWithViewPager below adds the tabs' own again.
        viewPager.clearOnPageChangeListeners();

        StatusPagerAdapter statusPagerAdapter = new StatusPagerAdapter(getSupportFragmentManager(),
               FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        StatusPagerAdapter.statusType = type;
        viewPager.setAdapter(statusPagerAdapter);
        // Opens on the second page, not on tab 0, which carries the downloaded icon.
        viewPager.setCurrentItem(1);
        progressBar.setVisibility(View.GONE);
        // setupWithViewPager creates the tabs from the adapter's pages, so it has to run before
        // getTabAt(0) is used.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setIcon(R.drawable.downloaded_icon);
        tabLayout.getTabAt(0).getIcon().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        // Each page selection tries the interstitial; with no ad, or one not yet loaded, switching
        // pages does nothing extra.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if(interstitialAd != null && interstitialAd.isAdLoaded()){
                    interstitialAd.show();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Below API 23 storage permission is granted at install, so the method returns true at once.
     * On newer versions it returns true if already granted; otherwise it asks with request code 1
     * and returns false, so tab setup waits for onRequestPermissionsResult.
     */
    private boolean checkStoragePermission(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED){
                return true;
            }else{
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }else{
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // With an empty fragment back stack, leaving takes two presses within 2 s: a press at 0 s
        // shows the toast, one at 1.5 s finishes, but one at 2.5 s only starts a new window.
        if(getSupportFragmentManager().getBackStackEntryCount() == 0){
            if(backPressedOnce){
                finish();
                return;
            }
            this.backPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }else{
            // With fragments on the back stack the status kind falls back to 0 before the top
            // entry is popped.
            StatusPagerAdapter.statusType = 0;
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so appContext is already set while super restores any
        // saved fragments.
        appContext = this;
        super.onCreate(savedInstanceState);

        // On API 23 and up the light status bar flag draws the status bar icons dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        setContentView(R.layout.activity_main);

        // Loads an interstitial ad roughly one time in ten
        Random rand = new Random();
        int random_int = rand.nextInt(10);

        // nextInt(10) yields 0 to 9; only the value 5 creates and loads the ad, otherwise the
        // field stays null for this activity's lifetime.
        if(random_int == 5){
            interstitialAd = new InterstitialAd(this,
                    getString(R.string.fb_interstitial_full_id));
                interstitialAd.loadAd();
        }

        appActions = new AppHelper(this);
        progressBar = findViewById(R.id.loading_bar);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState aligns the toggle with the drawer's current open or closed state after it is
        // added as a listener.
        toggle.syncState();

       AppCompatImageButton openDrawerButton = findViewById(R.id.open_drawer);
       openDrawerButton.setOnClickListener(new View.OnClickListener() {
           @SuppressLint("RtlHardcoded")
           @Override
           public void onClick(View view) {
               drawer.openDrawer(Gravity.LEFT);
           }
       });

        // On API 23+ without the grant this is false and the system dialog opens; the tabs then
        // appear only from onRequestPermissionsResult.
        if(checkStoragePermission()) {
            setupTabs(0);
        }

        AppCompatImageButton howToButton = findViewById(R.id.action_button);
        howToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appActions.showHowTo();
            }
        });

        AppCompatImageButton inviteButton = findViewById(R.id.invite_friends_button);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appActions.shareApp();
            }
        });
    }

    @Override
    protected void onDestroy() {
        StatusPagerAdapter.statusType = 0;
        // The ad is released only when it was created; then statusType and the ad are both cleared
        // before the activity goes away.
        if(interstitialAd != null){
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            setupTabs(0);
        }else{
            Toast.makeText(this, "Sorry, this app requires external storage permission.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Whenever the activity leaves the screen the static kind drops back to 0, so a business
        // selection (1) does not outlive the visible screen.
        StatusPagerAdapter.statusType = 0;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();

        if(itemId == R.id.nav_about_app){
            appActions.showPrivacyPolicy();
        }
        else if(itemId == R.id.nav_how_to){
            appActions.showHowTo();
        }
        else if(itemId == R.id.nav_invite_friends){
            appActions.shareApp();
        }
        else if(itemId == R.id.nav_business_statuses){
            // Each switch builds a fresh adapter and replaces the page listeners of the same
            // ViewPager.
            setupTabs(1);
            Toast.makeText(this, "Changed to business Statuses.", Toast.LENGTH_SHORT).show();
        }
        else if(itemId == R.id.nav_normal_statuses){
            setupTabs(0);
            Toast.makeText(this, "Changed to normal Statuses.", Toast.LENGTH_SHORT).show();
        }
        else if(itemId == R.id.nav_language){
            LanguageDialogFragment.newInstance().show(getSupportFragmentManager(),
                    "Bottom Sheet Dialog Fragment");
        }

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }
}
