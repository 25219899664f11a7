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
    switch (kind) {
      case 0: {
        final ControllerMapActivity me = (ControllerMapActivity) activity;
        // The pending action's row is skipped here so it keeps its current background.
        if (!((String[]) argument)[0].equals(me.pendingAction))
          ((LinearLayout) extra).setBackground(new RoundedTrackDrawable(me.density, false));
        break;
      }
      case 1: {
        final ItemInfo entry = (ItemInfo) argument;
        final LauncherActivity me = (LauncherActivity) activity;
        me.refreshDlcStatus();
        me.showWarning(entry.label);
        ((Runnable) extra).run();
        break;
      }
      default: {
        final LauncherActivity me = (LauncherActivity) activity;
        final DriverEntry picked = (DriverEntry) argument;
        // A null entry skips the driver change, but the message is still shown.
        if (picked != null) {
          me.setGpuDriver(picked.fileName);
        }
        me.createDialogBuilder().setMessage((String) extra).setPositiveButton("OK", null).show();
        break;
      }
    }
  }
}
