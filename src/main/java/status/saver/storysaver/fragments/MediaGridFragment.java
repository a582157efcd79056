/*
 * Shows status images from one of the two StatusFolders directories in a four-column grid, with a
 * banner ad in its own container. loadFiles lists the files and builds thumbnails on a new thread,
 * then posts the result through a Handler, so view changes run on the thread that created the
 * fragment. StatusPagerAdapter.statusType picks the folder on the first load and on each swipe
 * refresh. A refresh empties the shown list before loading again.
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
import status.saver.storysaver.adapters.StatusAndAdAdapter;
import status.saver.storysaver.adapters.StatusPagerAdapter;
import status.saver.storysaver.model.MediaItem;
import status.saver.storysaver.utils.AdsHelper;
import status.saver.storysaver.utils.StatusFolders;

public class MediaGridFragment extends Fragment {

    private ArrayList<Object> items;
    private StatusAndAdAdapter mediaAdapter;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyText;
    /**
     * Shared between loads. Only type 0 and type 1 assign it, so any other type reuses the files
     * of the previous load, or null.
     */
    private File[] files;

    /**
     * Created with the fragment, so posted work runs on that thread's looper.
     */
    private Handler handler = new Handler();

    private void loadFiles(final int type) {
        // The check passes if either folder exists, even when the chosen one does not; in that
        // case listFiles gives null and the no-statuses text shows.
        if (!(StatusFolders.WHATSAPP_STATUSES_DIR.exists()) && !(StatusFolders.WHATSAPP_BUSINESS_STATUSES_DIR.exists())) {
            swipeRefresh.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.install_whatsapp));
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each load fills its own list, which only the main thread hands to the grid.
                    final ArrayList<Object> loadedItems = new ArrayList<>();
                    if (type == 0)
                        files = StatusFolders.WHATSAPP_STATUSES_DIR.listFiles();
                    else if (type == 1)
                        files = StatusFolders.WHATSAPP_BUSINESS_STATUSES_DIR.listFiles();
                    if (files != null && files.length > 0) {
                        // Sorts in File order, that is by pathname, so a.jpg comes before b.jpg.
                        Arrays.sort(files);
                        for (File file : files) {
                            // Name checks are case-sensitive: photo.JPG is skipped.
                            if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png")) {
                                MediaItem mediaItem = new MediaItem(file, file.getName(), file.getAbsolutePath());
                                // Thumbnails are built here on the worker thread, so the main
                                // thread only swaps in the finished list.
                                mediaItem.setThumbnail(createThumbnail(mediaItem));
                                loadedItems.add(mediaItem);
                            }
                        }
                        // Also runs when files exist but none match; the grid then shows an empty
                        // list and the empty text stays hidden.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                items = loadedItems;
                                // The adapter wraps this same list object, which onRefresh later
                                // clears in place.
                                mediaAdapter = new StatusAndAdAdapter(getContext(), items);
                                recyclerView.setAdapter(mediaAdapter);
                                swipeRefresh.setRefreshing(false);
                                emptyText.setVisibility(View.GONE);
                            }
                        });

                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefresh.setRefreshing(false);
                                progressBar.setVisibility(View.GONE);
                                emptyText.setVisibility(View.VISIBLE);
                                // The view's own resources, as the fragment may have left its
                                // activity by now.
                                emptyText.setText(R.string.no_who_statuses);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    public MediaGridFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_downloaded, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final LinearLayout adContainer = view.findViewById(R.id.banner_container);
        final AdsHelper adsHelper = new AdsHelper(MainActivity.appContext);
        // The gms banner joins the container only once it loads; if it fails, a com.facebook.ads
        // view from AdsHelper is loaded and added in its place.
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

        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.recyclerView);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        emptyText = view.findViewById(R.id.emptyText);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                progressBar.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(true);
                // The grid is emptied while the new load runs.
                items.clear();
                // The adapter is null until a first load has posted one.
                if (mediaAdapter != null) {
                    mediaAdapter.notifyDataSetChanged();
                }
                loadFiles(StatusPagerAdapter.statusType);
            }
        });
        // Must exist before a refresh can clear it.
        items = new ArrayList<>();
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // An item of view type 1 fills all 4 columns; every other item takes 1, so four
                // thumbnails share a row.
                return (mediaAdapter.getItemViewType(position) != 1) ? 1 : 4;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        loadFiles(StatusPagerAdapter.statusType);
    }

    private Bitmap createThumbnail(MediaItem item) {
        Bitmap thumbnail;
        // Videos use a MINI_KIND frame. Images are decoded in full, then scaled and cropped to 128
        // by 128.
        if (item.isVideo())
            thumbnail = ThumbnailUtils.createVideoThumbnail(item.getFile().getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
        else
            thumbnail = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(item.getFile().getAbsolutePath()), 128, 128);

        return thumbnail;
    }
}
