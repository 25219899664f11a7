package app.ui;

import android.app.Activity;
import android.widget.LinearLayout;

import com.solsarex.port.ControllerMapActivity;
import com.solsarex.port.LauncherActivity;

/**
 * Argument and extra are cast by kind, so callers must pass the matching types.
 */
public final class DeferredAction implements Runnable {
  // kind 0: give a controller-map row its background unless its action is the pending one;
  // kind 1: refresh the launcher, show the entry's warning, then run the follow-up;
  // any other kind: select the driver entry if there is one, then show the message.
  public final int kind;
  public final Activity activity;
  public final Object argument;
  public final Object extra;
  public DeferredAction(Activity activity, Object argument, Object extra, int kind) {
    this.kind = kind;
    this.activity = activity;
    this.argument = argument;
    this.extra = extra;
  }
  @Override public final void run() {
    final Object dlc$name = extra;
    final Object addon = argument;
    final Activity self = activity;
    switch (kind) {
      case 0: {
        final ControllerMapActivity me = (ControllerMapActivity) self;
        // The pending action's row is skipped here so it keeps its current background.
        if (!((String[]) addon)[0].equals(me.pendingAction))
          ((LinearLayout) dlc$name).setBackground(new RoundedTrackDrawable(me.density, false));
        break;
      }
      case 1: {
        final ItemInfo entry = (ItemInfo) addon;
        final LauncherActivity me = (LauncherActivity) self;
        me.refreshDlcStatus();
        me.showWarning(entry.label);
        ((Runnable) dlc$name).run();
        break;
      }
      default: {
        final LauncherActivity me = (LauncherActivity) self;
        final DriverEntry picked = (DriverEntry) addon;
        // A null entry skips the driver change, but the message is still shown.
        if (picked != null) {
          me.setGpuDriver(picked.fileName);
        }
        me.createDialogBuilder().setMessage((String) dlc$name).setPositiveButton("OK", null).show();
        break;
      }
    }
  }
}
