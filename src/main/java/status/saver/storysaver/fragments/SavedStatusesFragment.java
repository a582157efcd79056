/*
 * Shows the saved images and videos in StatusFolders.SAVE_DIR as a four-column grid of thumbnails,
 * with a banner ad in its own container. loadStatuses scans the folder on a new thread and hands
 * the new list to the main thread through a Handler, where a fresh SavedStatusAdapter is set.
 * onViewCreated runs the first load, and a swipe refresh clears the current list and runs the load
 * again.
 */
package status.saver.storysaver.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import status.saver.storysaver.R;
import status.saver.storysaver.activities.MainActivity;
import status.saver.storysaver.adapters.SavedStatusAdapter;
import status.saver.storysaver.model.MediaItem;
import status.saver.storysaver.utils.AdsHelper;
import status.saver.storysaver.utils.StatusFolders;

public class SavedStatusesFragment extends Fragment {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyText;
    private SwipeRefreshLayout swipeRefresh;

    private SavedStatusAdapter adapter;
    private ArrayList<MediaItem> items;

    public SavedStatusesFragment() {
    }

    /**
     * Bound to the looper of the thread that builds the fragment, which is where the posted
     * results run.
     */
    private Handler handler = new Handler();

    private void loadStatuses() {
        File dir = new File(StatusFolders.SAVE_DIR);
        // A missing save folder shows the install text at once, without starting a thread.
        if (dir.exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each load builds a new list, and the adapter set below is created for that
                    // list on the main thread.
                    final ArrayList<MediaItem> loadedItems = new ArrayList<>();
                    File[] files = new File(StatusFolders.SAVE_DIR).listFiles();
                    if (files != null && files.length > 0) {
                        // Sorted by pathname, so saved files are in alphabetical order, for
                        // example a.mp4 before b.jpg.
                        Arrays.sort(files);
                        for (File file : files) {
                            if (isMediaFile(file)) {
                                MediaItem currentItem = new MediaItem(file, file.getName(), file.getAbsolutePath());
                                currentItem.setThumbnail(createThumbnail(currentItem));
                                // Thumbnails are built on the worker thread, one file at a time,
                                // before anything is posted.
                                loadedItems.add(currentItem);
                            }
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                emptyText.setVisibility(View.GONE);
                                items = loadedItems;
                                // Files that exist but are none of the three kinds still reach
                                // here, which leaves an empty grid with the empty text hidden.
                                adapter = new SavedStatusAdapter(getContext(), items);
                                recyclerView.setAdapter(adapter);
                                swipeRefresh.setRefreshing(false);
                            }
                        });

                    } else {
                        // The 200 ms wait applies only to this empty case; the filled case posts
                        // at once.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefresh.setRefreshing(false);
                                progressBar.setVisibility(View.GONE);
                                emptyText.setVisibility(View.VISIBLE);
                                // The view's own resources, as the fragment may have left its
                                // activity by now.
                                emptyText.setText(R.string.saved_empty_text);
                            }
                        }, 200);
                    }
                }
            }).start();
        } else {
            swipeRefresh.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.install_whatsapp));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_downloaded, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final LinearLayout adContainer = view.findViewById(R.id.banner_container);
        final AdsHelper adsHelper = new AdsHelper(MainActivity.appContext);
        // The gms banner is added only once it loads, and a com.facebook.ads view from AdsHelper
        // takes its place if it fails.
        final com.google.android.gms.ads.AdView adView = adsHelper.createBannerAd();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adContainer.addView(adView);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                final AdView facebookAdView = adsHelper.createAdView();
                facebookAdView.loadAd();
                adContainer.addView(facebookAdView);
            }
        });

        recyclerView = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.progressBar);
        emptyText = view.findViewById(R.id.emptyText);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);

        // Each cell takes one of four columns; there is no span lookup here, so no item is made
        // full width.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        recyclerView.setHasFixedSize(true);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                progressBar.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(true);
                // the list and adapter only exist once a load has found saved files
                if (items != null)
                    items.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                // Reuses the first-load path, so a folder removed since then now shows the install
                // text.
                loadStatuses();
            }
        });
        loadStatuses();
    }

    private Bitmap createThumbnail(MediaItem item) {
        Bitmap thumbnail;
        // Videos take a MICRO_KIND frame, a smaller kind than MINI_KIND. Images are decoded in
        // full, then scaled and cropped to 128 by 128.
        if (item.isVideo())
            thumbnail = ThumbnailUtils.createVideoThumbnail(item.getFile().getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
        else
            thumbnail = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(item.getFile().getAbsolutePath()), 128, 128);
        return thumbnail;
    }

    private boolean isMediaFile(File file) {
        // Matching is by suffix and is case-sensitive: clip.mp4 passes, but clip.MP4 and notes.txt
        // do not.
        return file.getName().endsWith(".mp4") || file.getName().endsWith(".png") || file.getName().endsWith(".jpg");
    }
}
