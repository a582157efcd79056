/*
 * Shows up to ten status pictures for one category as a row, read from Firebase Realtime Database.
 * The constructor registers a value listener; its onDataChange rebuilds the list from each
 * snapshot and notifies the adapter. Until statuses has entries, the adapter reports five cells
 * that stay unbound. Binding loads each path with Picasso and hides the cell's progress bar once
 * the picture shows; a tap opens PreviewStatusActivity with the path. The constructor is
 * package-private, and CategoryAdapter creates one for each bind of a category card.
 */
package status.saver.storysaver.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import status.saver.storysaver.R;
import status.saver.storysaver.activities.PreviewStatusActivity;
import status.saver.storysaver.model.StatusItem;
import status.saver.storysaver.utils.AppHelper;

public class FirebaseStatusAdapter extends RecyclerView.Adapter<FirebaseStatusAdapter.StatusViewHolder> {
    /**
     * Filled only by onDataChange and empty until the first snapshot with valid children arrives.
     */
    private ArrayList<StatusItem> statuses;
    private AppHelper helper;
    private Context context;

    static class StatusViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ProgressBar progress;

        StatusViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_thumbnail);
            progress = itemView.findViewById(R.id.progress_bar);
        }
    }

    /**
     * The listener stays registered, so every later change to the query result rebuilds the list.
     * The query is keyed by the lower-cased helper.getLanguage(), then "statuses", then the
     * category.
     */
    FirebaseStatusAdapter(final Context ctx, String category) {
        context = ctx;
        helper = new AppHelper(ctx);
        statuses = new ArrayList<>();

        FirebaseDatabase.getInstance().getReference().child(helper.getLanguage().toLowerCase())
                .child("statuses").child(category).limitToFirst(10).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Clearing first makes each snapshot replace the list instead of being appended to
                // it.
                if (statuses.size() > 0) {
                    statuses.clear();
                }

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    StatusItem statusItem = snapshot.getValue(StatusItem.class);
                    // Children whose value reads back as null are skipped.
                    if (statusItem != null) {
                        // The snapshot key becomes the item's id.
                        statusItem.setId(snapshot.getKey());
                        statuses.add(statusItem);
                    }
                }
                notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(ctx, "Some error occured!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBindViewHolder(final FirebaseStatusAdapter.StatusViewHolder holder, final int position) {
        // This guards the placeholder positions: with an empty list nothing is bound, so those
        // cells keep their inflated look with the progress bar showing.
        if (statuses.size() > 0 && !TextUtils.isEmpty(statuses.get(position).getPath())) {
            String path = statuses.get(position).getPath();
            // The cell may come back from a status whose picture failed and hid it.
            holder.itemView.setVisibility(View.VISIBLE);
            Picasso.get().load(path).into(holder.thumbnail, new Callback() {
                @Override
                public void onSuccess() {
                    // The progress bar is hidden only after a successful load.
                    holder.progress.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    holder.itemView.setVisibility(View.GONE);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PreviewStatusActivity.class);
                    intent.putExtra("type", "image");
                    // The path is read through the position captured when the cell was bound.
                    intent.putExtra("path", statuses.get(position).getPath());
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public FirebaseStatusAdapter.StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
        // Each cell is a third of the display width; for example, 1080 gives 360, so three cells
        // fill the row.
        view.getLayoutParams().width = helper.getDisplayWidth() / 3;
        return new StatusViewHolder(view);
    }

    /**
     * A snapshot with no valid children also leaves statuses empty, so the five placeholder cells
     * remain.
     */
    @Override
    public int getItemCount() {
        // Show placeholder rows until the data has loaded
        return statuses.size() > 0 ? statuses.size() : 5;
    }
}
