/*
 * Runs one numbered step of the launcher's work on whatever thread executes it. Step 0 installs
 * bundled driver archives, then posts step 5, which refreshes the GPU driver label, to the UI
 * thread; step 1 writes recent process exit reasons to a file. Step 2 saves the config and starts
 * a 1350 ms animation, giving step 3 to its update listener and step 4 to its end listener. Step 4
 * stops any game process and opens the game activity, and any step outside 0 to 4 refreshes the
 * label.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Intent;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import com.solsarex.port.LauncherActivity;
import com.solsarex.port.NarutoActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class StepTask implements Runnable {
    public final int step;
    public final LauncherActivity activity;
    public StepTask(LauncherActivity  activity, int step) {
        this.step = step;
        this.activity = activity;
    }

    @Override public final void run() {
        switch (step) {
            case 0:
                {
                    // Install bundled driver archives once, tracked by marker files
                    if (SaveFiles.isQualcommDevice()) {
                        try {
                            String[] names = activity.getAssets().list("drivers");
                            if (names != null) {
                                for (String name : names) {
                                    if (name.endsWith(".zip")) {
                                        // A marker named .bundled- plus the archive name in the
                                        // drivers folder records the install, so that archive is
                                        // skipped on later runs.
                                        File marker = new File(SaveFiles.getDriversDir(activity), ".bundled-" + name);
                                        if (!marker.exists()) {
                                            try {
                                                InputStream in = activity.getAssets().open("drivers/" + name);
                                                try {
                                                    SaveFiles.installDriver(activity, in);
                                                    // The folder is created before the marker because
                                                    // createNewFile fails when its parent is missing.
                                                    SaveFiles.getDriversDir(activity).mkdirs();
                                                    marker.createNewFile();
                                                    in.close();
                                                } catch (Throwable th) {
                                                    try {
                                                        in.close();
                                                    } catch (Throwable th2) {
                                                        th.addSuppressed(th2);
                                                    }
                                                    throw th;
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (IOException e2) {
                        }
                    }
                    // Posted whether or not installation succeeded, so the label is refreshed on
                    // the UI thread after any change to the drivers folder.
                    activity.runOnUiThread(new StepTask(activity, 5));
                }
                break;
            case 1:
                {
                    try {
                        ActivityManager am = activity.getSystemService(ActivityManager.class);
                        File dir = activity.getExternalFilesDir(null);
                        // getExternalFilesDir gives null when shared storage is unavailable; then
                        // nothing is written.
                        if (am != null && dir != null) {
                            // Up to eight recent exit records for this package; pid 0 means any
                            // process.
                            List<ApplicationExitInfo> exits = am.getHistoricalProcessExitReasons(activity.getPackageName(), 0, 8);
                            StringBuilder sb = new StringBuilder();
                            sb.append("app ").append("1.1.11").append('\n');
                            DateFormat fmt = new SimpleDateFormat("dd/MM HH:mm:ss", Locale.US);
                            boolean tombstoneSaved = false;
                            Iterator<ApplicationExitInfo> it = exits.iterator();
                            while (it.hasNext()) {
                                ApplicationExitInfo e = it.next();
                                // getPss and getRss report kilobytes, so dividing by 1024 gives
                                // whole megabytes, truncated: 786432 kB prints as 768MB.
                                sb.append(fmt.format(new Date(e.getTimestamp()))).append("  ").append(e.getProcessName()).append("  reason=").append(e.getReason()).append("  status=").append(e.getStatus()).append("  importance=").append(e.getImportance()).append("  pss=").append(e.getPss() / 1024).append("MB rss=").append(e.getRss() / 1024).append("MB  ").append(e.getDescription()).append('\n');
                                // Only the first native-crash entry with a trace has its trace saved,
                                // overwriting any earlier tombstone.pb.
                                if (!tombstoneSaved && e.getReason() == ApplicationExitInfo.REASON_CRASH_NATIVE) {
                                    try {
                                        InputStream is = e.getTraceInputStream();
                                        if (is != null) {
                                            try {
                                                Files.copy(is, new File(dir, "tombstone.pb").toPath(), StandardCopyOption.REPLACE_EXISTING);
                                                tombstoneSaved = true;
                                            } catch (Throwable th2) {
                                                try {
                                                    is.close();
                                                } catch (Throwable th3) {
                                                    th2.addSuppressed(th3);
                                                }
                                                throw th2;
                                            }
                                        }
                                        // After a successful copy the stream is closed here; on a
                                        // failed copy it was closed in the catch above.
                                        if (is != null) {
                                            is.close();
                                        }
                                    } catch (Exception e2) {
                                        Log.w("naruto", "tombstone: " + e2);
                                    }
                                }
                            }
                            // A legend line for the reason codes comes first; Files.write replaces
                            // any earlier file.
                            Files.write(new File(dir, "exit_reasons.txt").toPath(), ("reason: 1 = exit(), 5 = native crash, 6 = ANR, 2 = signaled, 3 = low memory (kernel) / 9 = excessive resource use / 12 = dependency died, 10 = user requested\n" + sb).getBytes(StandardCharsets.UTF_8));
                        }
                    } catch (Exception e3) {
                        Log.w("naruto", "exit reasons: " + e3);
                    }
                }
                break;
            case 2:
                {
                    // The config is written before the animation, ahead of the launch in step 4.
                    activity.writeConfig();
                    activity.positionOverlay(activity.playButton, 0.5f, 16);
                    final EmblemView ring = activity.ringView;
                    Runnable onSpin = new StepTask(activity, 3);
                    final StepTask stepTask = new StepTask(activity, 4);
                    ring.animating = false;
                    // A linear run from 0 to 1 over 1350 ms; the progress listener gets step 3 and
                    // the end listener step 4.
                    ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                    animator.setDuration(1350L);
                    animator.setInterpolator(new LinearInterpolator());
                    animator.addUpdateListener(new ProgressAnimatorListener(ring, onSpin));

                    animator.addListener(new EndAnimatorListener(ring, stepTask));
                    animator.start();
                }
                break;
            case 3:
                    // Step 3 puts the overlay over the ring and sets the render view's pulse to 1.
                    activity.positionOverlay(activity.ringView, 0.5f, 6);
                    activity.renderView.pulse = 1.0f;
                break;
            case 4:
                {
                    ActivityManager am = activity.getSystemService(ActivityManager.class);
                    // getRunningAppProcesses can return null, so it is checked before looping;
                    // each process whose name ends in :game is killed before the game activity
                    // starts.
                    if (am != null && am.getRunningAppProcesses() != null) {
                        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                            if (process.processName.endsWith(":game")) {
                                android.os.Process.killProcess(process.pid);
                            }
                        }
                    }
                    Intent intent = new Intent(activity, NarutoActivity.class);
                    // The stored game directory is passed on, null if unset, together with the
                    // second module name.
                    intent.putExtra("gameDirectory", activity.prefs.getString("gameDirectory", null));
                    intent.putExtra("module", LauncherActivity.MODULE_NAMES[1]);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    // Re-enables the play button that onPlayButtonClicked disabled before starting
                    // this chain.
                    activity.playButton.setEnabled(true);
                }
                break;
            default:
                activity.refreshGpuDriverLabel();
            break;
        }
    }
}
