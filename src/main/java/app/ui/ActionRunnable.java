/*
 * Runs one of five actions on a captured object, and kind picks both the action and the type the
 * target is cast to. Kind 0 clears a controller-map selection, 1 restores a view's scale, 2 places
 * an overlay's emblem and 3 keeps a stats overlay in bounds. Any other value runs an update check.
 * A target that doesn't match its kind's cast makes run throw ClassCastException. The update
 * branch blocks on network I/O and posts any prompt to the UI thread with runOnUiThread.
 */
package app.ui;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.solsarex.port.ControllerMapActivity;
import com.solsarex.port.LauncherActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/** A {@link Runnable} that performs one of several actions, chosen by {@code kind}, on a captured target. */
public final class ActionRunnable implements Runnable {
    /**
     * Selects the branch in run; every value outside 0 to 3 falls to the update check.
     */
    public final int kind;

    /** Captured receiver for the action. */
    public final Object target;

    public ActionRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override public void run() {
        switch (kind) {
            case 0 -> ((ControllerMapActivity) target).selectAction(null);
            // Eases the view back to full size over 160 ms, matching the release animation in
            // PressScaleTouchListener.
            case 1 -> ((View) target).animate().scaleX(1f).scaleY(1f).setDuration(160).start();
            case 2 -> { EmblemOverlay self = (EmblemOverlay) target; SharedPreferences prefs = self.prefs;
                // Saved position, or a default near the top center; clamped inside the overlay.
                float tx = prefs.getFloat("shadow_emblem_x_v2", -1f);
                float ty = prefs.getFloat("shadow_emblem_y_v2", -1f);
                View view = self.emblem;
                // A negative coordinate means nothing was saved, since the default is -1. Example:
                // a 1000x500 overlay with a 60x60 emblem gives tx = 500 - 135 - 30 = 335 and ty =
                // 37.5 - 30 = 7.5.
                if (tx < 0 || ty < 0) {
                    tx = self.getWidth() * 0.5f - self.getHeight() * 0.27f - view.getWidth() * 0.5f;
                    ty = self.getHeight() * 0.075f - view.getHeight() * 0.5f;
                }
                // Clamping keeps the whole emblem inside the overlay even when the saved position
                // came from a larger size. If the emblem is wider than the overlay, the upper
                // bound goes negative and max pins it at 0.
                tx = Math.max(0, Math.min(tx, self.getWidth() - view.getWidth()));
                ty = Math.max(0, Math.min(ty, self.getHeight() - view.getHeight()));
                view.setX(tx);
                view.setY(ty);
                // Runs after the move so the transparent region is recomputed at the emblem's new
                // place.
                self.requestTransparentRegion(view);
            }
            case 3 -> ((StatsOverlay) target).keepInBounds();
            // The whole check sits in a Throwable catch, so any network, HTTP or JSON failure is
            // only logged and shows nothing to the user.
            default -> { UpdateManager self = (UpdateManager) target; LauncherActivity a = self.activity; try {
                    // Looks for the newest release with an arm64 APK and offers it on the UI thread.
                    HttpURLConnection c = UpdateManager.openConnection("https://api.github.com/repos/" + LauncherActivity.RELEASES_REPO + "/releases?per_page=10");
                    // Any status other than 200 ends the check without a prompt.
                    if (c.getResponseCode() != 200) return;
                    String body;
                    try (InputStream in = c.getInputStream()) {
                        ByteArrayOutputStream buf = new ByteArrayOutputStream();
                        byte[] tmp = new byte[16384];
                        // Reads the whole body into memory in 16 KB chunks and only then decodes
                        // it as UTF-8.
                        for (int n; (n = in.read(tmp)) != -1; ) buf.write(tmp, 0, n);
                        body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
                    }
                    JSONArray releasesJson = new JSONArray(body);
                    String current;
                    // Falls back to "0" if the installed version name can't be read.
                    try { current = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName; }
                    catch (Exception e) { current = "0"; }

                    // Releases are scanned in the order returned. The first non-draft release with
                    // an arm64 APK decides the result, and no later entry is checked.
                    for (int i = 0; i < releasesJson.length(); i++) {
                        JSONObject release = releasesJson.getJSONObject(i);
                        if (release.optBoolean("draft")) continue;
                        String downloadUrl = null;
                        long size = 0;
                        JSONArray assets = release.optJSONArray("assets");
                        for (int j = 0; assets != null && j < assets.length(); j++) {
                            JSONObject asset = assets.getJSONObject(j);
                            String name = asset.optString("name");
                            // If several assets end in -arm64.apk, the last one's URL and size are
                            // kept.
                            if (name.endsWith("-arm64.apk")) {
                                downloadUrl = asset.optString("browser_download_url");
                                size = asset.optLong("size");
                            }
                        }
                        if (downloadUrl == null) continue;

                        // Strips one leading v or V, so tag v1.4.2 is compared as 1.4.2.
                        String latest = release.optString("tag_name").replaceFirst("^[vV]", "");
                        // Ends without a prompt when that release isn't newer than the installed
                        // version, or when it equals the version the user chose to skip.
                        if (!UpdateManager.isNewerVersion(latest, current) || latest.equals(self.prefs.getString("update_skip_version", ""))) return;
                        String notes = UpdateManager.stripMarkdown(release.optString("body"));
                        a.runOnUiThread(new UpdatePromptRunnable(self, latest, current, notes, downloadUrl, size));
                        return;
                    }
                } catch (Throwable t) { Log.i("naruto", "update check: " + t); }
            }
        }
    }
}
