/*
 * Switches the controller map to another slot when its tab is tapped: clears the selected action,
 * sets the slot, reloads the bindings and labels, updates the highlights and pulses the accent
 * near the tab. Tapping the current tab does nothing.
 */
package app.ui;

import android.view.View;

import com.solsarex.port.ControllerMapActivity;

public final class MapTabClickListener implements View.OnClickListener {
  public final ControllerMapActivity activity;
  public final int tabIndex;
  public MapTabClickListener(ControllerMapActivity activity, int tabIndex) {
    this.activity = activity;
    this.tabIndex = tabIndex;
  }
  @Override public final void onClick(View view) {
    if (activity.controllerSlot != tabIndex) {
      activity.selectAction(null);
      activity.controllerSlot = tabIndex;
      activity.loadBindings();
      activity.refreshLabels();
      activity.updateSlotHighlights();
      activity.accentView.pulse(0x10, view.getX() + view.getWidth() / 2f + activity.dp(40), view.getY() + activity.dp(80));
    }
  }
}
