package app.ui;

import android.view.View;

import com.solsarex.port.NarutoActivity;

/** Receives native-editor callbacks and forwards them to the activity's panels
 *  and to the native touch setup. */
public final class EditorCallbackBridge implements StatsListener {
    public final NarutoActivity activity;

    public EditorCallbackBridge(NarutoActivity activity) {
        this.activity = activity;
    }

    @Override public void onStatsUpdate(String name, float scale, boolean picked, boolean changed) {
        this.activity.updateEditorPanel(name, scale, picked, changed);
    }

    @Override public void onVisibilityChanged(boolean visible) {
        activity.editorPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        // shadowPanel may be null, so it is refreshed only when present.
        if (activity.shadowPanel != null) activity.shadowPanel.refreshAlpha();
    }

    @Override public void onBoundsChanged(int x, int y, int w, int h, int cx, int cy, int flags) {
        // Passes the seven bounds values straight to native touch setup.
        try {
            NarutoActivity.nativeSetTouch(x, y, w, h, cx, cy, flags);
        } catch (UnsatisfiedLinkError ignored) { /* native library lacks this entry point */ }
    }
}
