/*
 * Shows video thumbnails, each with a play icon. A tap on the cell or the icon opens
 * ShowSavedStatusActivity under the "videos" action with the adapter position and the file path.
 */
package status.saver.storysaver.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import status.saver.storysaver.R;
import status.saver.storysaver.activities.ShowSavedStatusActivity;
import status.saver.storysaver.model.MediaItem;
import status.saver.storysaver.utils.AppHelper;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
    /**
     * This is the caller's list itself, so the caller must notify the adapter after changing it.
     */
    private final List<MediaItem> items;
    private Context context;
    private AppHelper helper;

    class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView videoIcon;

        VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.status_thumbnail);
            videoIcon = itemView.findViewById(R.id.iv_play_video_icon);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShowSavedStatusActivity.class);
                    intent.putExtra("action", "videos");
                    intent.putExtra("position", getAdapterPosition());
                    // The position is read at click time, so the path matches the entry now at
                    // this cell's position.
                    intent.putExtra("file_path", items.get(getAdapterPosition())
                            .getFile().getAbsolutePath());
                    context.startActivity(intent);
                }
            });
            videoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards to the cell's listener, so the icon opens the same screen.
                    itemView.callOnClick();
                }
            });
        }
    }

    public VideoAdapter(Context ctx, List<MediaItem> itemList) {
        items = itemList;
        context = ctx;
        helper = new AppHelper(ctx);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder videoViewHolder, int position) {
        MediaItem item = items.get(position);
        videoViewHolder.thumbnail.setImageBitmap(item.getThumbnail());
        // The play icon is set visible on every bind, because every entry here is treated as a
        // video.
        videoViewHolder.videoIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_saved_status, parent, false);
        // The height is a fifth of the display height minus 30; for example, 1920 gives 354.
        view.getLayoutParams().height = helper.getDisplayHeight() / 5 - 30;
        return new VideoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
