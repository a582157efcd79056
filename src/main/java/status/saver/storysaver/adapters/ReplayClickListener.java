/*
 * Starts a story page's video when its replay button is tapped, then hides that button, using the
 * views held by VideoPreparedListener.
 */
package status.saver.storysaver.adapters;

import android.view.View;

class ReplayClickListener implements View.OnClickListener{
    final VideoPreparedListener listener;
    ReplayClickListener(VideoPreparedListener listener){
        this.listener = listener;
    }
    @Override
    public void onClick(View v) {
        listener.videoView.start();
        listener.replayButton.setVisibility(View.GONE);
    }
}
