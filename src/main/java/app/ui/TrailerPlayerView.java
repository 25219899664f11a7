package app.ui;

import android.app.Activity;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays a video Uri on a TextureView, scaled to fill the view at the video's aspect. The player is
 * made when the texture is available and released with it or on an error.
 */
public final class TrailerPlayerView extends TextureView {
    public final Uri video;
    public MediaPlayer player;
    public Surface surface;
    /** Set once the trailer has had its run (released), so a new surface does not start it again. */
    public boolean ready;
    public int videoWidth;
    public int videoHeight;

    public TrailerPlayerView(Activity activity, Uri video) {
        super(activity);
        this.video = video;
        setSurfaceTextureListener(new TrailerSurfaceListener(this));
    }

    public void startPlayback() {
        try {
            player = new MediaPlayer();
            // surface has to be set before this is called.
            player.setSurface(surface);
            player.setDataSource(getContext(), video);
            player.setLooping(true);
            player.setVolume(0f, 0f);
            player.setOnPreparedListener(new VideoPreparedListener(this));
            player.setOnVideoSizeChangedListener(new VideoSizeListener(this));
            player.setOnErrorListener(new VideoErrorListener(this));
            // Preparing asynchronously keeps the UI thread free; VideoPreparedListener is told
            // when it is done.
            player.prepareAsync();
        } catch (Exception e) {
            Log.w("naruto", "trailer: " + e);
            // Releasing here also sets ready, so a setup failure is not retried on the next
            // surface.
            releasePlayer();
        }
    }

    public void releasePlayer() {
        // Set even when there is no player, so the trailer never starts again afterwards.
        ready = true;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Centre-crops the video into the view, keeping its aspect. */
    public void updateTransform() {
        float w = getWidth(), h = getHeight();
        if (videoWidth == 0 || videoHeight == 0 || w == 0 || h == 0) return;
        // The larger ratio fills the view and the overflow is cropped equally on both sides. A
        // 1920x1080 video in a 1000x1000 view gets 0.926, making it 1778x1000 with 389 px cut from
        // each side.
        float scale = Math.max(w / videoWidth, h / videoHeight);
        Matrix m = new Matrix();
        // TextureView already stretches the video to the view, so the factors are relative to it:
        // 1.778 across and 1.0 down in that example, about the centre.
        m.setScale(videoWidth * scale / w, videoHeight * scale / h, w / 2f, h / 2f);
        setTransform(m);
    }
}
