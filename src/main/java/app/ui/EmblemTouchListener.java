/*
 * Turns touches on the emblem view into either a drag or a tap. ACTION_DOWN records the pointer
 * and view start positions and clears the drag flag. Moves beyond a small distance move the view
 * inside the owner overlay. ACTION_UP then either saves the drop position, clears the hidden flag,
 * or builds a popup menu whose clicks go to EmblemMenuClickListener. owner.refreshAlpha runs on
 * both down and up.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

/** Drag moves the Shadow emblem; a tap opens its options menu, or restores it when hidden. */
public final class EmblemTouchListener implements View.OnTouchListener {
    /**
     * Raw screen pointer coordinates and the view's position at ACTION_DOWN; each move is measured
     * from these, so the view tracks the finger without accumulating error.
     */
    public float startRawX, startRawY, startViewX, startViewY;
    public boolean dragged;
    public final EmblemOverlay owner;

    public EmblemTouchListener(EmblemOverlay owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startRawX = e.getRawX();
                startRawY = e.getRawY();
                startViewX = v.getX();
                startViewY = v.getY();
                dragged = false;
                owner.refreshAlpha();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = e.getRawX() - startRawX;
                float dy = e.getRawY() - startRawY;
                // Uses the sum of |dx| and |dy| against 8 dp. For example, with dpToPx(8) = 24, dx
                // = 15 and dy = 10 give 25 and start a drag. The flag stays set until the next
                // ACTION_DOWN.
                if (Math.abs(dx) + Math.abs(dy) > owner.dpToPx(8f)) dragged = true;
                if (dragged) {
                    // Keeps the view inside the owner; Math.max(0, …) pins a view larger than the
                    // owner at 0. For example, with owner width 1080 and view width 200, maxX is
                    // 880, so a start of 850 plus dx 100 lands at 880.
                    float maxX = Math.max(0, owner.getWidth() - v.getWidth());
                    float maxY = Math.max(0, owner.getHeight() - v.getHeight());
                    v.setX(Math.max(0, Math.min(startViewX + dx, maxX)));
                    v.setY(Math.max(0, Math.min(startViewY + dy, maxY)));
                    owner.requestTransparentRegion(v);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A drag only saves the position. A tap while hidden only restores the emblem and
                // opens no menu. Any other tap opens the menu.
                if (dragged) {
                    // Remember where the emblem was dropped.
                    owner.prefs.edit()
                            .putFloat("shadow_emblem_x_v2", v.getX())
                            .putFloat("shadow_emblem_y_v2", v.getY())
                            .apply();
                } else if (owner.prefs.getBoolean("shadow_emblem_hidden", false)) {
                    owner.prefs.edit().putBoolean("shadow_emblem_hidden", false).apply();
                    Toast.makeText(owner.getContext(), "Shadow restored.", Toast.LENGTH_SHORT).show();
                } else {
                    PopupMenu menu = new PopupMenu(owner.getContext(), owner.emblem);
                    // Any nonzero menu_screen_v3 counts as stretch, so exactly one of items 3 and
                    // 4 is shown checked.
                    boolean stretch = owner.bridge.activity.preferences.getInt("menu_screen_v3", 0) != 0;
                    menu.getMenu().add(0, 3, 0, "Screen: 16:9")
                            .setCheckable(true)
                            .setChecked(!stretch);
                    menu.getMenu().add(0, 4, 1, "Screen: stretch")
                            .setCheckable(true)
                            .setChecked(stretch);
                    menu.getMenu().add(0, 6, 2, "Show FPS")
                            .setCheckable(true)
                            .setChecked(owner.bridge.activity.preferences.getBoolean("menu_stats", true));
                    // The ids 1–6 are what EmblemMenuClickListener receives; the third add
                    // argument is only display order, and items 6 and 1 share order 2.
                    menu.getMenu().add(0, 1, 2, "Edit buttons");
                    menu.getMenu().add(0, 2, 3, "Touch + controller")
                            .setCheckable(true)
                            .setChecked(owner.prefs.getBoolean("touch_with_controller", false));
                    menu.getMenu().add(0, 5, 4, "Hide Shadow");
                    menu.setOnMenuItemClickListener(new EmblemMenuClickListener(owner));
                    menu.show();
                }
                owner.refreshAlpha();
                return true;
        }
        // Other actions, such as ACTION_CANCEL, are consumed without moving the view or saving
        // anything.
        return true;
    }
}
