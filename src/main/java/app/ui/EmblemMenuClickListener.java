/*
 * Acts on the emblem overlay's popup menu by item id. Ids 3 and 4 choose 16:9 or stretched
 * display, 6 toggles the stats readout, 5 hides the emblem and 1 runs the overlay's primary
 * callback. Every other id toggles touch-with-controller and runs the secondary callback. Each
 * choice ends with refreshAlpha, and the click is always reported as handled.
 */
package app.ui;

import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.solsarex.port.NarutoActivity;

/** Handles the emblem overlay's popup menu. */
public final class EmblemMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    public final EmblemOverlay owner;

    public EmblemMenuClickListener(final EmblemOverlay owner) { this.owner = owner; }

    @Override public boolean onMenuItemClick(MenuItem item) {
        final int id = item.getItemId();
        final EditorCallbackBridge callbacks = owner.bridge;

        if (id == 3 || id == 4) {
            boolean stretch = id == 4;
            callbacks.activity.applyStretch(stretch);
            Toast.makeText(owner.getContext(), id == 4
                ? "Stretched screen: the picture fills the whole screen."
                : "16:9 screen: the full picture at its correct aspect ratio, with black bars.", Toast.LENGTH_SHORT).show();
        } else if (id == 6) {
            NarutoActivity activity = callbacks.activity;
            // The stored default is true, so the first toggle on a fresh install turns stats off.
            boolean on = !activity.preferences.getBoolean("menu_stats", true);
            activity.preferences.edit().putBoolean("menu_stats", on).apply();
            // If the native method isn't linked, the preference is still saved and the menu keeps
            // working.
            try { NarutoActivity.nativeSetShowStats(on); } catch (UnsatisfiedLinkError ignored) {}
            // Null clears the values still shown once stats are turned off.
            if (!on) activity.statsView.setValues(null);
        } else if (id == 5) {
            owner.prefs.edit().putBoolean("shadow_emblem_hidden", true).apply();
            Toast.makeText(owner.getContext(), "Shadow hidden. Tap the same corner to restore it.", Toast.LENGTH_LONG).show();
        } else if (id == 1) {
            owner.primaryCallback.run();
        } else {
            // The stored flag is negated, and the toast describes the new value rather than the
            // old one.
            boolean touchWithController = owner.prefs.getBoolean("touch_with_controller", false);
            owner.prefs.edit().putBoolean("touch_with_controller", !touchWithController).apply();
            Toast.makeText(owner.getContext(), !touchWithController
                    ? "Touch + controller: onscreen buttons stay visible when a controller is connected."
                    : "Controller only: onscreen buttons hide when a controller is connected.",
                Toast.LENGTH_SHORT).show();
            owner.secondaryCallback.run();
        }
        owner.refreshAlpha();
        return true;
    }
}
