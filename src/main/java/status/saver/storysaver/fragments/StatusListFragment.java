/*
 * Shows the status videos of one of two storage folders in a four-column grid, with a banner ad
 * above it. onViewCreated finds the views, sets up the ad and swipe-to-refresh, then calls
 * loadFiles with the current StatusPagerAdapter.statusType. loadFiles checks on the calling thread
 * that a folder exists. A new thread then lists, sorts and filters the files and builds
 * thumbnails, and posts the result back through the handler to set a fresh adapter or show an
 * empty message. The loader thread writes the files field, and the main thread replaces mediaItems
 * and adapter.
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
import status.saver.storysaver.adapters.StatusPagerAdapter;
import status.saver.storysaver.adapters.VideoAdapter;
import status.saver.storysaver.model.MediaItem;
import status.saver.storysaver.utils.AdsHelper;
import status.saver.storysaver.utils.StatusFolders;

public class StatusListFragment extends Fragment {
    private VideoAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Written by the loader thread; a type other than 0 or 1 leaves whatever listing it last held.
     */
    private File[] files;
    private TextView emptyView;
    /**
     * The Handler binds to the looper of the thread that constructs the fragment, so runnables
     * posted from the loader thread run there.
     */
    private Handler handler;
    private ArrayList<MediaItem> mediaItems;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;

    public StatusListFragment() {
        handler = new Handler();
    }

    /**
     * Type 0 reads the first status folder and type 1 the business one; if neither folder exists,
     * the not-found message is shown at once and no thread starts.
     */
    private void loadFiles(final int type) {
        // This passes if either folder exists, so type 0 with only the business folder present
        // goes on; listFiles on a missing folder returns null and the no-status branch runs.
        if (!StatusFolders.WHATSAPP_STATUSES_DIR.exists() && !StatusFolders.WHATSAPP_BUSINESS_STATUSES_DIR.exists()) {
            refreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getString(R.string.whatsapp_not_found));
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each load fills its own list, which only the main thread hands to the grid.
                    final ArrayList<MediaItem> loadedItems = new ArrayList<>();
                    if (type == 0) {
                        files = StatusFolders.WHATSAPP_STATUSES_DIR.listFiles();
                    } else if (type == 1) {
                        files = StatusFolders.WHATSAPP_BUSINESS_STATUSES_DIR.listFiles();
                    }

                    if (files != null && files.length > 0) {
                        // File sorts by abstract pathname, so within one folder the items come in
                        // lexicographic name order.
                        Arrays.sort(files);

                        for (File file : files) {

                            // The suffix test is case-sensitive; MediaItem sets isVideo from the
                            // same suffix, so every file kept here also passes the isVideo check
                            // below.
                            if (file.getName().endsWith(".mp4")) {
                                MediaItem mediaItem = new MediaItem(file, file.getName(), file.getAbsolutePath());
                                // The thumbnail is decoded on this background thread, one per
                                // file, before anything is posted.
                                mediaItem.setThumbnail(createThumbnail(mediaItem));
                                if (mediaItem.isVideo()) {
                                    loadedItems.add(mediaItem);
                                }
                            }
                        }
                        // This branch runs whenever the folder lists anything, so a folder with
                        // files but no .mp4 shows an empty grid with the empty message hidden.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                // Each load builds a fresh adapter over the list it filled.
                                mediaItems = loadedItems;
                                adapter = new VideoAdapter(MainActivity.appContext, mediaItems);
                                recyclerView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                refreshLayout.setRefreshing(false);
                                emptyView.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        // Reached when listFiles returns null (folder missing or unreadable) or an
                        // empty array.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);
                                progressBar.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                // The view's own resources, as the fragment may have left its
                                // activity by now.
                                emptyView.setText(R.string.no_status_message);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return layoutInflater.inflate(R.layout.fragment_status_list, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        final LinearLayout adContainer = view.findViewById(R.id.adsLayout);
        AdsHelper adsHelper = new AdsHelper(MainActivity.appContext);
        final com.google.android.gms.ads.AdView bannerAd = adsHelper.createBannerAd();
        // The banner joins the container only once it has loaded; if it fails, a banner from the
        // second network is added instead.
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adContainer.addView(bannerAd);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                AdView adView = adsHelper.createAdView();
                adView.loadAd();
                adContainer.addView(adView);
            }
        });
        progressBar = view.findViewById(R.id.Progress);
        recyclerView = view.findViewById(R.id.statusRecyclerView);
        emptyView = view.findViewById(R.id.emptyView);
        refreshLayout = view.findViewById(R.id.frag_swipe_lay);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                progressBar.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(true);
                // Empties the grid while the new scan runs.
                mediaItems.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // statusType is read at each refresh, so a type changed since the first load
                // decides which folder is scanned.
                loadFiles(StatusPagerAdapter.statusType);
            }
        });
        // Must exist before a refresh can clear it.
        mediaItems = new ArrayList<>();
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        recyclerView.setHasFixedSize(true);
        loadFiles(StatusPagerAdapter.statusType);
    }

    /**
     * Videos get a micro-kind frame read from the file path, which can be null if no frame can be
     * decoded; other files are decoded and centre-cropped to 128 by 128 pixels.
     */
    private Bitmap createThumbnail(MediaItem mediaItem) {
        if (mediaItem.isVideo()) {
            return ThumbnailUtils.createVideoThumbnail(mediaItem.getFile().getAbsolutePath(), MediaStore.Images.Thumbnails.MICRO_KIND);
        }
        return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(mediaItem.getFile().getAbsolutePath()), 128, 128);
    }
}
