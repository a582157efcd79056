/*
 * Lists categories as cards with Facebook AdView banners mixed in, all kept in one list of
 * objects. Each category card shows a title and a horizontal row of that category's statuses.
 * Every bind of a category card creates a new FirebaseStatusAdapter for the category id, and that
 * adapter runs its own database query. Tapping a card or its view-all button opens
 * ShowStatusesActivity with the category id. AdView entries get view type 1; every other entry
 * gets type 0 and is cast to Category.
 */
package status.saver.storysaver.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdView;

import java.util.ArrayList;

import status.saver.storysaver.R;
import status.saver.storysaver.activities.ShowStatusesActivity;
import status.saver.storysaver.model.Category;
import status.saver.storysaver.utils.AppHelper;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Category and AdView entries in display order; any entry that is not an AdView must be a
     * Category.
     */
    private ArrayList<Object> items;
    private AppHelper helper;

    static class AdViewHolder extends RecyclerView.ViewHolder {
        AdViewHolder(View itemView) {
            super(itemView);
        }
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView list;
        private TextView title;

        CategoryViewHolder(View itemView) {
            super(itemView);
            list = itemView.findViewById(R.id.rv_firebase_statuses);
            title = itemView.findViewById(R.id.category_title);
            // A local variable is enough, because the button is needed only to attach its
            // listener.
            AppCompatImageButton viewAll = itemView.findViewById(R.id.btn_view_all);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShowStatusesActivity.class);
                    // The position is read at click time, so the id matches the entry now at this
                    // card's position.
                    intent.putExtra("category_id", ((Category) items.get(getAdapterPosition())).getId());
                    context.startActivity(intent);
                }
            });
            viewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards to the card's own listener, so both taps open the same screen.
                    itemView.callOnClick();
                }
            });
        }
    }

    public CategoryAdapter(Context ctx, ArrayList<Object> objects) {
        context = ctx;
        items = objects;
        helper = new AppHelper(ctx);
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof String) {
            return 0;
        } else if (items.get(position) instanceof AdView) {
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
            default: {
                View view = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);
                // The height is a third of the display height minus 30; for example, 1920 gives
                // 640 - 30 = 610.
                view.getLayoutParams().height = helper.getDisplayHeight() / 3 - 30;
                return new CategoryViewHolder(view);
            }
            case 1: {
                View adView = LayoutInflater.from(context).inflate(R.layout.item_native_ad, parent, false);
                return new AdViewHolder(adView);
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case 0: {
                CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
                categoryViewHolder.title.setText(((Category) items.get(position)).getName());
                // A new horizontal layout manager is set on every bind; on a recycled card it
                // replaces the previous one.
                categoryViewHolder.list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                // Because a new adapter is built on every bind, including rebinds of a recycled
                // card, each bind starts a fresh query for this category's statuses.
                FirebaseStatusAdapter adapter = new FirebaseStatusAdapter(context, ((Category) items.get(position)).getId());
                categoryViewHolder.list.setAdapter(adapter);
            } break;
            case 1: {
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                AdView adView = (AdView) items.get(position);
                ViewGroup adCardView = (ViewGroup) adViewHolder.itemView;
                // Empties a recycled card of the banner from its earlier bind.
                if (adCardView.getChildCount() > 0) {
                    adCardView.removeAllViews();
                }
                // addView throws IllegalStateException if the AdView still has a parent, so it is
                // detached from its old card first.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                adCardView.addView(adView);
            } break;
        }
    }

    @Override
    public int getItemCount() {
        // Counts category and ad entries together.
        return items.size();
    }
}
