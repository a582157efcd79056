/*
 * Shows the statuses of one category in a three-column grid, read live from a Firebase Realtime
 * Database path, with Facebook rectangle ads mixed in. onCreate sets up the banner, the
 * pull-to-refresh and the grid, then calls loadStatuses, which attaches a value listener. Each
 * data change rebuilds statusItems, sets a new AdStatusAdapter and inserts the ads. The listener
 * is kept in statusListener so that a refresh or onDestroy can detach it.
 */
package status.saver.storysaver.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import status.saver.storysaver.R;
import status.saver.storysaver.adapters.AdStatusAdapter;
import status.saver.storysaver.model.StatusItem;
import status.saver.storysaver.utils.AdsHelper;
import status.saver.storysaver.utils.AppHelper;

public class ShowStatusesActivity extends AppCompatActivity {

    private SwipeRefreshLayout refreshLayout;

    private AppHelper appHelper;

    private RecyclerView recyclerView;
    private AdStatusAdapter adapter;

    private ProgressBar progressBar;

    /**
     * Holds StatusItem entries and Facebook AdView entries in one list, which is why its element
     * type is Object.
     */
    private ArrayList<Object> statusItems;

    /**
     * Query and listener are kept as a pair, so that the listener can be removed from the query it
     * was added to.
     */
    private Query statusQuery;
    private ValueEventListener statusListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        setContentView(R.layout.activity_status_detail);

        final String categoryId = getIntent().getStringExtra("category_id");
        final LinearLayout adLayout = findViewById(R.id.ad_layout);

        appHelper = new AppHelper(this);

        // init ads, falling back to a Facebook banner when the Google banner fails to load
        AdsHelper helper = new AdsHelper(this);
        final com.google.android.gms.ads.AdView bannerAd = helper.createBannerAd();
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                AdView adView = new AdView(ShowStatusesActivity.this, getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);
                adView.loadAd();
                adLayout.addView(adView);
            }

            @Override
            public void onAdLoaded() {
                adLayout.addView(bannerAd);
            }
        });

        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // setRefreshing(false) runs right after the listener is attached, not when the
                // data arrives, so the spinner stops before the grid is refreshed.
                loadStatuses(categoryId);
                refreshLayout.setRefreshing(false);
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progress_bar);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        // ad rows (view type 1) span the full width
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A row has three columns: a status cell takes one and an ad takes all three, so
                // an ad placed after every three statuses fills a row of its own. Any other view
                // type falls back to one column.
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return 1;
                    case 1:
                        return 3;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);


        // load all statuses
        loadStatuses(categoryId);

    }

    @Override
    protected void onDestroy() {
        // Detaching stops callbacks that would otherwise touch the views of a destroyed activity.
        statusQuery.removeEventListener(statusListener);
        super.onDestroy();
    }

    /**
     * Inserts adCount rectangle ads at indices 3, 7, 11 and so on; each insertion shifts the later
     * items, so every ad follows three statuses. With 8 statuses, adCount is 2: the first ad goes
     * to index 3 (s0 s1 s2 A s3 … s7) and the second to index 7 (s0 s1 s2 A s3 s4 s5 A s6 s7).
     */
    private void addAdViews(int adCount) {
        int offset = 3;
        for (int i = 0; i < adCount; i++) {
            AdView adView = new AdView(ShowStatusesActivity.this, getString(R.string.fb_rectancle), AdSize.RECTANGLE_HEIGHT_250);
            adView.loadAd();
            statusItems.add(offset, adView);
            offset += 4;
        }
    }

    private void loadStatuses(String categoryId) {
        statusItems = new ArrayList<>();
        // A refresh replaces the listener of the load before it.
        if (statusListener != null) {
            statusQuery.removeEventListener(statusListener);
        }
        // The path is the language in lower case, then "statuses", then the category id, so each
        // language keeps its own tree of statuses.
        statusQuery = FirebaseDatabase.getInstance()
                .getReference()
                .child(appHelper.getLanguage().toLowerCase())
                .child("statuses")
                .child(categoryId);
        // A value listener fires with the full snapshot when it is attached and again on each
        // change below the path, so onDataChange rebuilds the whole list every time.
        statusListener = statusQuery.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if (statusItems.size() > 0) {
                            statusItems.clear();
                        }

                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            StatusItem statusItem = snapshot.getValue(StatusItem.class);
                            // A child that fails to map is left out, as the grid can't show it.
                            if (statusItem != null) {
                                statusItem.setId(snapshot.getKey());
                                statusItems.add(statusItem);
                            }
                        }

                        // The ads go into the same list after the adapter has been given it; 10
                        // statuses give 10 / 4 = 2 ads.
                        adapter = new AdStatusAdapter(ShowStatusesActivity.this, statusItems);
                        recyclerView.setAdapter(adapter);
                        addAdViews(statusItems.size() / 4);

                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Toast.makeText(ShowStatusesActivity.this, "Some error occured!", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
