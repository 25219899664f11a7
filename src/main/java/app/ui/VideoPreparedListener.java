/*
 * Starts the prepared player only while the owning view's ready flag is still false.
 */
package app.ui;

import android.media.MediaPlayer;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final TrailerPlayerView owner;

    public VideoPreparedListener(TrailerPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        if (!owner.ready) {
            mp.start();
        }
    }
}
