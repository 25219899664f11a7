/*
 * Routes taps on the launcher's buttons to one of six handlers picked by the action number: 0
 * starts the game, 1 requests storage access, 2 shows the bundled licenses, 3 shares the log, 4
 * opens YouTube and any other value opens a Telegram link. Starting the game checks storage access
 * and the game folder, then the compatibility cache. Only then does it disable the play button and
 * hand StepTask step 2 to the DLC check.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsarex.port.LauncherActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final LauncherActivity activity;

    public ActionClickListener(LauncherActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override public final void onClick(View view) {
        switch (action) {
            case 0:
                {
                    onPlayButtonClicked(activity);
                }
            break;
            case 1:
            {
                onCreateButtonClicked(activity);
            }
            break;
            case 2:
            {
                onLicenceButtonClicked(activity);
            }
            break;
            case 3:
            {
                onShareButtonClicked(activity);
            }
            break;
            case 4:
            {
                onYoutubeButtonClicked(activity);
            }
            break;
            default:
            {
                onTelegramButtonClicked(activity);
            }
            break;
        }
    }


    private static void onPlayButtonClicked(LauncherActivity self) {
        // Both all-files access and a game folder that classifyGameFolder rates as 1 are needed;
        // an unset gameDirectory is passed as null. Failing either sends the user to the
        // storage-access request.
        if (!Environment.isExternalStorageManager() || LauncherActivity.classifyGameFolder(self.prefs.getString("gameDirectory", null)) != 1) {
            self.requestStorageAccess();
            return;
        }
        if (self.loadCompatibilityCache()) {
            self.showUnsupportedDialog();
            return;
        }
        // Disabled so further taps can't start another launch; StepTask step 4 re-enables it.
        self.playButton.setEnabled(false);
        self.ensureDlcThenRun(new StepTask(self, 2));
    }

    private static void onCreateButtonClicked(LauncherActivity activity) {
        activity.requestStorageAccess();
    }

    private static void onLicenceButtonClicked(LauncherActivity self) {
        String licenses;
        try {
            InputStream in = self.getAssets().open("licenses.txt");
            try {
                // The asset is gathered in 16 KiB chunks and decoded once at the end, so a UTF-8
                // character split across two reads still decodes correctly.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[16384];
                while (true) {
                    int n = in.read(buf);
                    if (n == -1) {
                        break;
                    }
                    out.write(buf, 0, n);
                }
                String str = new String(out.toByteArray(), StandardCharsets.UTF_8);
                in.close();
                licenses = str;
            } catch (Throwable th) {
                try {
                    in.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
        } catch (IOException e) {
            // An unreadable asset leaves the text empty, and the dialog is still shown.
            licenses = "";
        }
        TextView tv = new TextView(self);
        tv.setText(licenses);
        // Scaled pixels, so the 10 size follows the user's font scale.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tv.setTextColor(Theme.withAlpha(Theme.lineLight, 0.87f));
        tv.setTypeface(Typeface.MONOSPACE);
        tv.setPadding(self.dp(16), self.dp(8), self.dp(16), self.dp(8));
        ScrollView scroll = new ScrollView(self);
        scroll.addView(tv);
        self.createDialogBuilder().setTitle("Open-source licenses").setView(scroll).setPositiveButton("Close", null).show();
    }

    private static void onShareButtonClicked(LauncherActivity activity) {
        activity.shareLog(false);
    }

    private static void onYoutubeButtonClicked(LauncherActivity activity) {
        try {
            Uri uri = Uri.parse("https://www.youtube.com/@ExampleChannel");
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (RuntimeException e) {
            Toast.makeText(activity, "Could not open YouTube", Toast.LENGTH_SHORT).show();
        }
    }

    private static void onTelegramButtonClicked(LauncherActivity activity) {
        try {
            Uri uri = Uri.parse("https://t.me/ExampleGroup");
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            // Here a failure is only logged; the user sees no message.
            Log.w("naruto", "group: " + e);
        }
    }
}
