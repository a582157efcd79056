/*
 * Shows the user's saved statuses as thumbnails, with a play icon on videos and a delete button on
 * every cell. A tap on the cell or its play icon opens ShowSavedStatusActivity under the "saved"
 * action, passing the file path and position. Delete removes the entry from the shared list at
 * once and starts a worker thread for the file. The result toast goes back through a Handler
 * created on the thread that built the adapter.
 */
package status.saver.storysaver.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

import status.saver.storysaver.R;
import status.saver.storysaver.activities.ShowSavedStatusActivity;
import status.saver.storysaver.model.MediaItem;
import status.saver.storysaver.utils.AppHelper;

public class SavedStatusAdapter extends RecyclerView.Adapter<SavedStatusAdapter.SavedStatusViewHolder> {
    /**
     * This is the caller's list itself, so removals made on delete also change it.
     */
    private final List<MediaItem> items;
    private Context context;
    private AppHelper helper;
    /**
     * Handler() binds to the constructing thread's Looper, so the adapter must be created on a
     * thread with a Looper; the toasts run on that thread.
     */
    private Handler handler;

    class SavedStatusViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView videoIcon;
        ImageView deleteButton;

        SavedStatusViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.status_thumbnail);
            videoIcon = itemView.findViewById(R.id.iv_play_video_icon);
            deleteButton = itemView.findViewById(R.id.btn_save_status);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShowSavedStatusActivity.class);
                    intent.putExtra("action", "saved");
                    intent.putExtra("file_path", items.get(getAdapterPosition())
                            .getFile().getAbsolutePath());
                    // The position is sent alongside the path as a separate extra.
                    intent.putExtra("position", getAdapterPosition());
                    context.startActivity(intent);
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The path is read before the removal below, because removal shifts later
                    // entries down one index.
                    deleteFile(items.get(getAdapterPosition()).getFile().getAbsolutePath());
                    // The entry leaves the list whatever the delete outcome turns out to be, since
                    // the result toast arrives later.
                    items.remove(getAdapterPosition());
                    // notifyDataSetChanged rebinds every cell rather than reporting just the one
                    // removed item.
                    notifyDataSetChanged();
                }
            });

            videoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards to the cell's listener, so tapping the play icon opens the same
                    // screen.
                    itemView.callOnClick();
                }
            });
        }
    }

    public SavedStatusAdapter(Context ctx, List<MediaItem> itemList) {
        items = itemList;
        context = ctx;
        helper = new AppHelper(ctx);
        handler = new Handler();
    }

    @Override
    public void onBindViewHolder(SavedStatusViewHolder savedStatusViewHolder, int position) {
        MediaItem item = items.get(position);
        savedStatusViewHolder.thumbnail.setImageBitmap(item.getThumbnail());
        // The delete button is shown on every bind, for images and videos alike.
        savedStatusViewHolder.deleteButton.setVisibility(View.VISIBLE);
        if (item.isVideo()) {
            savedStatusViewHolder.videoIcon.setVisibility(View.VISIBLE);
        } else {
            // The cell may come back from a video.
            savedStatusViewHolder.videoIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public SavedStatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_saved_status, parent, false);
        // The height is a fifth of the display height minus 30; for example, 1920 gives 384 - 30 =
        // 354.
        view.getLayoutParams().height = helper.getDisplayHeight() / 5 - 30;
        return new SavedStatusViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void deleteFile(final String path) {
        // Only the exists() check runs on this worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(path);
                if (file.exists()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // file.delete() runs inside the posted Runnable, so the deletion
                            // itself happens on the handler's thread.
                            Toast.makeText(context, file.delete() ? "Deleted successfully." : "Some error occured!",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // Toasts must be shown on the main thread
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "File does not exist.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
}
