/*
 * Shows status thumbnails with Facebook AdView banners mixed into one list. MediaItem entries get
 * view type 0 and a thumbnail cell; AdView entries get type 1 and are moved into a card at bind
 * time. Tapping a thumbnail opens ShowSavedStatusActivity under the "images" action with the
 * adapter position and the file path.
 */
package status.saver.storysaver.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdView;

import java.util.List;

import status.saver.storysaver.R;
import status.saver.storysaver.activities.ShowSavedStatusActivity;
import status.saver.storysaver.model.MediaItem;
import status.saver.storysaver.utils.AppHelper;

public class StatusAndAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * MediaItem and AdView entries; any other object gets type 0 and then fails the MediaItem
     * cast.
     */
    private final List<Object> items;
    private AppHelper helper;

    static class AdViewHolder extends RecyclerView.ViewHolder {
        AdViewHolder(View itemView) {
            super(itemView);
        }
    }

    class StatusThumbViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        StatusThumbViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.status_thumbnail);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShowSavedStatusActivity.class);
                    intent.putExtra("action", "images");
                    // The position counts ad entries too, so it indexes this mixed list rather
                    // than a list of media alone.
                    intent.putExtra("position", getAdapterPosition());
                    intent.putExtra("file_path", ((MediaItem) items.get(getAdapterPosition()))
                            .getFile().getAbsolutePath());
                    context.startActivity(intent);
                }
            });
        }
    }

    public StatusAndAdAdapter(Context ctx, List<Object> objects) {
        items = objects;
        context = ctx;
        helper = new AppHelper(ctx);
    }

    @Override
    public int getItemViewType(int position) {
        // A MediaItem yields 0 and an AdView yields 1; anything else falls back to 0.
        if (items.get(position) instanceof MediaItem) {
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
                View view = LayoutInflater.from(context).inflate(R.layout.item_saved_status, parent, false);
                // The height is a fifth of the display height minus 30; for example, 1920 gives
                // 354.
                view.getLayoutParams().height = helper.getDisplayHeight() / 5 - 30;
                return new StatusThumbViewHolder(view);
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
            case 0:
            // The default case shares the thumbnail binding, matching onCreateViewHolder's
            // fallback to the thumbnail cell.
            default:
                ((StatusThumbViewHolder) holder).thumbnail.setImageBitmap(((MediaItem) items.get(position)).getThumbnail());
                break;
            case 1:
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                AdView adView = (AdView) items.get(position);
                ViewGroup adCardView = (ViewGroup) adViewHolder.itemView;
                // Empties a recycled card of its earlier banner.
                if (adCardView.getChildCount() > 0) {
                    adCardView.removeAllViews();
                }
                // addView throws IllegalStateException if the AdView still has a parent, so it is
                // detached first.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                adCardView.addView(adView);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Ads take positions too, so they are counted.
        return items.size();
    }
}
