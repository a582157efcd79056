/*
 * Shows the content categories kept in a Firebase Realtime Database node chosen by the app's
 * language, with a banner ad in its own container. onCreateView fixes the node reference, and
 * onViewCreated sets up the banner and the list before starting a live value listener.
 * onDestroyView removes that listener. Each data event rebuilds the shared items list and sets a
 * new CategoryAdapter, and when there are at least two categories an ad view is placed third.
 */
package status.saver.storysaver.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import status.saver.storysaver.R;
import status.saver.storysaver.activities.MainActivity;
import status.saver.storysaver.adapters.CategoryAdapter;
import status.saver.storysaver.model.Category;
import status.saver.storysaver.utils.AdsHelper;
import status.saver.storysaver.utils.AppHelper;

public class CategoryFragment extends Fragment {

    private DatabaseReference reference;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    CategoryAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private View rootView;
    /**
     * Holds Category objects and, from insertAd, one com.facebook.ads AdView, which is why its
     * element type is Object.
     */
    private ArrayList<Object> items;
    /**
     * Kept so onDestroyView can detach the same listener that addValueEventListener returned.
     */
    private ValueEventListener listener;

    private void loadCategories() {
        items = new ArrayList<>();
        // This listener fires again on every change to the node, so each call clears items and
        // builds a fresh adapter. It is removed with the view that it fills.
        listener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (items.size() > 0)
                    items.clear();
                // An empty node still goes on to hide the progress bar and to install an adapter
                // over the empty list.
                if (dataSnapshot.getChildrenCount() < 1)
                    Toast.makeText(MainActivity.appContext, "New statuses will be added soon!", Toast.LENGTH_SHORT).show();

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Category category = snapshot.getValue(Category.class);
                    // A child that maps to null is left out, as the list can't show it.
                    if (category != null) {
                        // The child's key is copied into the id, so each category carries the name
                        // of the node it came from.
                        category.setId(snapshot.getKey());
                        items.add(category);
                    }
                }

                progressBar.setVisibility(View.GONE);

                recyclerView.setItemViewCacheSize(20);
                recyclerView.setDrawingCacheEnabled(true);
                recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

                adapter = new CategoryAdapter(MainActivity.appContext, items);
                recyclerView.setAdapter(adapter);
                // insertAd needs the adapter set just above. With 5 categories the ad lands at
                // index 2, giving 6 rows: two categories, the ad, then three more. With 0 or 1
                // categories there is no index 2, so no ad is added.
                if (items.size() >= 2)
                    insertAd();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed or denied read shows the same message as an empty node.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(MainActivity.appContext, "New statuses will be added soon!", Toast.LENGTH_SHORT).show();
            }
        });

        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe only hides the spinner; new data comes only from the live listener
                // above.
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    private void insertAd() {
        // Runs once, so each data event adds one ad, and the ad from an earlier event is already
        // gone because each event clears items first.
        for (int i = 0; i < 1; i++) {
            AdView adView = new AdView(MainActivity.appContext, getString(R.string.fb_banner_1), AdSize.RECTANGLE_HEIGHT_250);
            adView.loadAd();
            items.add(2, adView);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppHelper helper = new AppHelper(MainActivity.appContext);
        // The path is the lowercased AppHelper.getLanguage() followed by "categories"; it is
        // set here because onViewCreated starts the load.
        reference = FirebaseDatabase.getInstance().getReference().child(helper.getLanguage().toLowerCase()).child("categories");

        rootView = inflater.inflate(R.layout.fragment_category, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final LinearLayout adContainer = view.findViewById(R.id.banner_container);
        final AdsHelper adsHelper = new AdsHelper(MainActivity.appContext);
        // The com.google.android.gms.ads banner joins the container only after it loads; on
        // failure, a com.facebook.ads view from AdsHelper is loaded and added instead.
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
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        // Runs last, because the listener's callbacks use progressBar and recyclerView, which must
        // be found first.
        loadCategories();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, the listener would keep firing into views that no longer exist.
        reference.removeEventListener(listener);
    }
}
