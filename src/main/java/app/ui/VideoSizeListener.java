/*
 * Stores the reported video width and height on the owning view, then recomputes its transform for
 * the new size.
 */
package app.ui;

import android.media.MediaPlayer;

public final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    public final TrailerPlayerView owner;

    public VideoSizeListener(TrailerPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mp, int w, int h) {
        owner.videoWidth = w;
        owner.videoHeight = h;
        owner.updateTransform();
    }
}
