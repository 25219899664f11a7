/*
 * Ties a trailer view's playback to its texture surface. A new surface is wrapped and playback
 * started if not ready, and a size change recomputes the transform. Destruction releases the
 * player and then the surface.
 */
package app.ui;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

public final class TrailerSurfaceListener implements TextureView.SurfaceTextureListener {
    public final TrailerPlayerView owner;

    public TrailerSurfaceListener(TrailerPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture st, int w, int h) {
        owner.surface = new Surface(st);
        if (!owner.ready) {
            owner.startPlayback();
        }
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture st, int w, int h) {
        owner.updateTransform();
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        owner.releasePlayer();
        Surface s = owner.surface;
        if (s != null) {
            s.release();
            owner.surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture st) {
    }
}
