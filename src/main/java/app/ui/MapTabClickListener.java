package app.ui;

import android.view.View;

import com.solsarex.port.ControllerMapActivity;

public final class MapTabClickListener implements View.OnClickListener {
  public final ControllerMapActivity activity;
  public final int tabIndex;
  public MapTabClickListener(ControllerMapActivity ctx, int n) {
    activity = ctx;
    tabIndex = n;
  }
  @Override public final void onClick(View view) {
    final ControllerMapActivity me = activity;
    // Tapping the tab already shown does nothing.
    if (me.controllerSlot != tabIndex) {
      // The selection is cleared first so a pending action does not carry over to the new slot.
      me.selectAction(null);
      me.controllerSlot = tabIndex;
      me.loadBindings();
      me.refreshLabels();
      me.updateSlotHighlights();
      me.accentView.pulse(0x10, view.getX() + view.getWidth() / 2f + me.dp(40), view.getY() + me.dp(80));
    }
  }
}
