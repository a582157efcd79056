/*
 * Builds one ViewPager page per MediaItem from a shared list, and each page shows either a
 * VideoView or an ImageView from the same inflated layout. Video pages get a
 * VideoPreparedListener, which arms the replay button once the file is ready. Image pages are
 * decoded straight from the file. The page's root view is also the key object the pager keeps, so
 * isViewFromObject compares by identity and destroyItem removes that same view.
 */
package status.saver.storysaver.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import status.saver.storysaver.R;
import status.saver.storysaver.model.MediaItem;

public class StoryPagerAdapter extends PagerAdapter {

    private List<MediaItem> items;
    private Context context;

    public StoryPagerAdapter(Context context, List<MediaItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_story_item, container, false);

        final ImageView imageView = view.findViewById(R.id.imageView);
        final VideoView videoView = view.findViewById(R.id.videoView);
        final ImageView replayButton = view.findViewById(R.id.replayButton);

        // Both views share one layout, so the unused one is set GONE, and the replay button is
        // made VISIBLE only for videos.
        if (items.get(position).isVideo()) {
            replayButton.setVisibility(View.VISIBLE);
            MediaController mediaController = new MediaController(context);
            mediaController.setAnchorView(videoView);

            imageView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoView.setMediaController(mediaController);
            videoView.requestFocus();
            videoView.setVideoPath(items.get(position).getFile().getAbsolutePath());
            // Playback does not start here; the listener seeks and attaches the replay handler
            // once the file is prepared.
            videoView.setOnPreparedListener(new VideoPreparedListener(videoView, replayButton));

        } else {
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.requestFocus();
            imageView.setImageBitmap(BitmapFactory.decodeFile(items.get(position).getFile().getAbsolutePath()));
        }
        // Tags each page by its position, for example viewRoot3 for position 3.
        view.setTag("viewRoot" + position);
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
