/*
 * Shows a RecyclerView list that mixes status pictures with Facebook AdView banners, all held in
 * one list of objects. getItemViewType gives view type 1 to AdView entries and 0 to everything
 * else, and onCreateViewHolder inflates the cell for that type. onBindViewHolder then either loads
 * a picture with Picasso or moves the banner into its card. A tap on a picture cell plays a scale
 * animation and opens PreviewStatusActivity with that status's path. The adapter keeps the
 * caller's list by reference, so the caller must notify it after changing that list.
 */
package status.saver.storysaver.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

import status.saver.storysaver.R;
import status.saver.storysaver.activities.PreviewStatusActivity;
import status.saver.storysaver.model.StatusItem;
import status.saver.storysaver.utils.AdsHelper;
import status.saver.storysaver.utils.AppHelper;

public class AdStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Display-order entries; every entry that is not an AdView must be a StatusItem, because type
     * 0 cells cast their entry to StatusItem when bound or tapped.
     */
    private ArrayList<Object> items;
    private Context context;
    /**
     * Created in the constructor and read only by the picture cell's click handler.
     */
    private InterstitialAd interstitialAd;
    /**
     * Loaded once and shared by every picture cell; it is played on the tapped cell just before
     * the preview opens.
     */
    private Animation animation;
    private AppHelper helper;

    /**
     * Holds only the inflated card container; the AdView itself is attached in onBindViewHolder.
     */
    private static class AdViewHolder extends RecyclerView.ViewHolder {
        AdViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Not static, so its click listener can reach the adapter's items, context, animation and
     * interstitialAd.
     */
    private class StatusItemViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        AppCompatImageButton saveButton;

        StatusItemViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.status_thumbnail);
            saveButton = itemView.findViewById(R.id.btn_save_status);

            // Click the whole view
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemView.startAnimation(animation);
                    Intent intent = new Intent(context, PreviewStatusActivity.class);
                    intent.putExtra("type", "image");
                    // The position is read at click time, so the path belongs to whatever entry
                    // sits at this cell's position now; while a layout update is pending
                    // getAdapterPosition returns -1.
                    intent.putExtra("path", ((StatusItem) items.get(getAdapterPosition())).getPath());
                    // Both branches start the same preview. The only difference is the extra
                    // interstitialAd.show() call when interstitialAd is non-null and
                    // interstitialAd.isLoaded() holds.
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        context.startActivity(intent);
                    } else {
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    public AdStatusAdapter(Context ctx, ArrayList<Object> objects) {
        // A plain InterstitialAd is made first so the field holds an object even when the branch
        // below does not replace it.
        interstitialAd = new InterstitialAd(ctx);
        helper = new AppHelper(ctx);
        int value = new Random().nextInt(1);
        if (value == 1) interstitialAd = new AdsHelper(ctx).createInterstitialAd();
        items = objects;
        context = ctx;
        // This uses the context field, so it has to stay after the assignment above.
        animation = AnimationUtils.loadAnimation(context, R.anim.scale_in_back);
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
            // The default case shares case 0's body, so an unknown view type still gets a picture
            // cell.
            default: {
                View view = LayoutInflater.from(context).inflate(R.layout.item_saved_status, parent, false);
                // Each picture cell is a quarter of the display height; for example, 2000 gives
                // 500. The layout params exist because inflate was given the parent.
                view.getLayoutParams().height = helper.getDisplayHeight() / 4;
                return new StatusItemViewHolder(view);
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
                final StatusItemViewHolder statusItemViewHolder = (StatusItemViewHolder) holder;
                // TextUtils.isEmpty treats null as empty, so a missing path hides the cell instead
                // of starting a load.
                if (TextUtils.isEmpty(((StatusItem) items.get(position)).getPath())) {
                    statusItemViewHolder.itemView.setVisibility(View.GONE);
                } else {
                    String thumbnail = ((StatusItem) items.get(position)).getPath();
                    // The cell may come back from a row that was hidden.
                    statusItemViewHolder.itemView.setVisibility(View.VISIBLE);
                    Picasso.get().load(thumbnail).into(statusItemViewHolder.thumbnail, new Callback() {
                        @Override
                        public void onSuccess() {
                            // The save button is hidden once the picture has loaded.
                            statusItemViewHolder.saveButton.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            // A failed load hides the whole cell; a later bind with a non-empty
                            // path shows it again.
                            statusItemViewHolder.itemView.setVisibility(View.GONE);
                        }
                    });
                }
            } break;
            case 1: {
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                AdView adView = (AdView) items.get(position);
                ViewGroup adCardView = (ViewGroup) adViewHolder.itemView;
                // A recycled card may still hold the banner from its earlier bind, so it is
                // emptied first.
                if (adCardView.getChildCount() > 0) {
                    adCardView.removeAllViews();
                }
                // A View can have only one parent, and addView throws IllegalStateException if the
                // AdView is still attached to another card, so it is detached first.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                adCardView.addView(adView);
            } break;
        }
    }

    @Override
    public int getItemCount() {
        // The count includes ad entries, because they take positions in the same list.
        return items.size();
    }
}
