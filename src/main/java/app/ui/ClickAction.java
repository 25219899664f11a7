package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.solsarex.port.ControllerMapActivity;
import com.solsarex.port.LauncherActivity;
import com.solsarex.port.NarutoActivity;

/**
 * The payload type depends on kind: String, AlertDialog or SeekBar.
 */
public final class ClickAction implements View.OnClickListener {
  // kind 0: toggle a controller-map action; kind 1: dismiss the dialog, point the user
  // to the Telegram group and share the log; any other kind: adjust the seek bar.
  public final int kind;
  public final Activity activity;
  public final Object payload;
  public ClickAction(Activity activity, Object payload, int kind) {
    this.kind = kind;
    this.activity = activity;
    this.payload = payload;
  }
  @Override public final void onClick(View view) {
    switch (kind) {
      case 0: {
        final ControllerMapActivity me = (ControllerMapActivity) activity;
        final String action = (String) payload;
        // Tapping the pending action again clears the selection.
        me.selectAction(action.equals(me.pendingAction) ? null : action);
        break;
      }
      case 1: {
        final LauncherActivity me = (LauncherActivity) activity;
        ((AlertDialog) payload).dismiss();
        Toast.makeText(me, "In Telegram, choose Sample's group (sampledev Builds).", Toast.LENGTH_LONG).show();
        me.shareLog(true);
        break;
      }
      default: NarutoActivity.adjustSeekBar((NarutoActivity) activity, (SeekBar) payload, view); break;
    }
  }
}
