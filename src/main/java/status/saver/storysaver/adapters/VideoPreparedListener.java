/*
 * Once a story video is prepared, seeks it to 1 ms without starting playback, then attaches the
 * replay button's click handler, which reads this listener's views.
 */
package status.saver.storysaver.adapters;

import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.VideoView;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener{
    final VideoView videoView;
    final ImageView replayButton;


    VideoPreparedListener(VideoView videoView, ImageView replayButton){
        this.videoView = videoView;
        this.replayButton = replayButton;

    }
    @Override
    public void onPrepared(MediaPlayer mp) {
        videoView.seekTo(1);
        replayButton.setOnClickListener(new ReplayClickListener(this));
    }
}
