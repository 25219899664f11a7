package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.solsarex.port.LauncherActivity;

/** Dialog buttons: mode 0 opens the save picker (target = LauncherActivity); any other mode sets the shared cancel flag (target = boolean[1]). */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;

    public DialogActionListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        // The cast on target depends on mode; a target of the other type throws
        // ClassCastException.
        if (mode == 0) {
            Intent pick = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            // The picker offers any type that opens as a stream. The chosen Uri arrives in
            // onActivityResult under REQUEST_SAVE.
            pick.setType("*/*");
            ((LauncherActivity) target).startActivityForResult(pick, LauncherActivity.REQUEST_SAVE);
        } else {
            // Read by DownloadWorker between chunks and by DownloadFinishedRunnable.
            ((boolean[]) target)[0] = true;
        }
    }
}
