/*
 * Supplies four pages to a ViewPager: categories, images, videos and saved statuses. All four
 * fragments are created once in the constructor, and getItem returns the same instances each time.
 * The static statusType is copied into the images fragment's arguments during construction, so it
 * must be set before the adapter is built; later changes do not reach that fragment.
 */
package status.saver.storysaver.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import status.saver.storysaver.fragments.CategoryFragment;
import status.saver.storysaver.fragments.MediaGridFragment;
import status.saver.storysaver.fragments.SavedStatusesFragment;
import status.saver.storysaver.fragments.StatusListFragment;

public class StatusPagerAdapter extends FragmentPagerAdapter {
    private CategoryFragment categoryFragment;
    private MediaGridFragment imagesFragment;
    private StatusListFragment videosFragment;
    private SavedStatusesFragment savedFragment;

    /**
     * Static, so every instance shares it; it is read only in the constructor.
     */
    public static int statusType;

    public StatusPagerAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
        Bundle bundle = new Bundle();
        // Only imagesFragment receives this bundle.
        bundle.putInt("status_type", statusType);
        categoryFragment = new CategoryFragment();
        imagesFragment = new MediaGridFragment();
        imagesFragment.setArguments(bundle);
        videosFragment = new StatusListFragment();
        savedFragment = new SavedStatusesFragment();
    }

    @Override
    public Fragment getItem(int position) {
        // Any position above 2 returns savedFragment.
        if (position == 0) {
            return categoryFragment;
        } else if (position == 1) {
            return imagesFragment;
        } else if (position == 2) {
            return videosFragment;
        } else {
            return savedFragment;
        }
    }

    @Override
    public int getCount() {
        // This count must match the branches in getItem and getPageTitle.
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            // The first tab has an empty title.
            return "";
        } else if (position == 1) {
            return "Images";
        } else if (position == 2) {
            return "Videos";
        } else {
            return "Saved";
        }
    }
}
