/*
 * Logs the player error codes and releases the trailer view's player; returning true marks the
 * error handled, so no completion callback follows.
 */
package app.ui;

import android.media.MediaPlayer;
import android.util.Log;

public final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public final TrailerPlayerView owner;

    public VideoErrorListener(TrailerPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        Log.w("naruto", "trailer: error " + what + "/" + extra);
        owner.releasePlayer();
        return true;
    }
}
