/*
 * Runs one of two jobs, chosen by mode, and casts payload to a different type for each. Mode 0
 * refreshes the activity's save info and, unless the activity is finishing, shows payload as a
 * String in an OK dialog. Any other mode reads the game directory from preferences, finds DLC
 * packages under a fixed subfolder, checks each package's title ID, and extracts its entries into
 * a folder named after the package inside the DLC directory. The summary, kept in an ItemInfo, and
 * payload cast to Runnable are then handed to a DeferredAction in mode 1 on the UI thread.
 */
package app.ui;

import com.solsarex.port.LauncherActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

public final class BackgroundTask implements Runnable {
    public final int mode;
    public final LauncherActivity activity;
    public final Object payload;

    public BackgroundTask(LauncherActivity activity, Object payload, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void run() {

        switch (mode) {
            case 0 -> {
                activity.updateSaveInfo();
                // No dialog is built for an activity that is already going away.
                if (!activity.isFinishing()) {
                    String page = (String) payload;
                    activity.createDialogBuilder()
                            .setMessage(page)
                            .setPositiveButton("OK", null)
                            .show();
                }
            }
            default -> {
                // Instala os pacotes DLC da pasta do jogo, extraindo cada um em sua própria pasta.
                File dlcDirectory = null;
                String gameDirectory = activity.prefs.getString("gameDirectory", null);
                if (gameDirectory != null) {
                    // If gameDirectory is unset, dlcDirectory stays null and is still passed to
                    // findPackages.
                    dlcDirectory = new File(gameDirectory, "Content/0000000000000000/4E4D0868/00000002");
                }
                // counters carries the result back to the UI: label holds the summary text, and
                // installed and failed count packages, with each package adding to exactly one of
                // them.
                ItemInfo counters = new ItemInfo();
                counters.label = "";
                ArrayList<File> files = new ArrayList<>();
                SaveFiles.findPackages(dlcDirectory, 0, files);
                if (files.isEmpty()) {
                    counters.label = "No DLC packages were found in this folder. Choose the mod's \"DLC Storm Revolution (Obrigatório)\" folder.";
                } else {
                    StringBuilder errors = new StringBuilder();
                    for (File file : files) {
                        try {
                            byte[] data = SaveFiles.readFileBytes(file);
                            StfsPackage pack = new StfsPackage(data);
                            // A package with a different title ID is counted as failed and skipped
                            // before anything is deleted or written. Its error line shows the ID
                            // as eight hex digits.
                            if (pack.titleId != 0x4E4D0868L) {
                                counters.failed++;
                                errors.append(String.format(Locale.ROOT, "%s belongs to a different game (%08X).\n",
                                        file.getName(), pack.titleId));
                                continue;
                            }
                            File destination = new File(SaveFiles.getDlcDir(activity), file.getName());
                            // Removing the old folder first keeps entries from an earlier install
                            // from surviving. It is also needed because mkdirs returns false for a
                            // folder that already exists, which would be thrown as an error.
                            SaveFiles.removeTree(destination);
                            if (!destination.mkdirs()) {
                                throw new IOException("could not create " + destination);
                            }
                            int written = 0;
                            for (FileEntry entry : pack.listEntries()) {
                                // Entry names use backslashes, so converting them maps nested
                                // entries to subfolders.
                                File target = new File(destination, entry.name.replace('\\', '/'));
                                File parent = target.getParentFile();
                                if (parent != null) {
                                    parent.mkdirs();
                                }
                                // Ignora entradas que sairiam da pasta de destino.
                                if (!target.getCanonicalPath().startsWith(destination.getCanonicalPath() + File.separator)) {
                                    // Adding the separator to the prefix makes the test reject a
                                    // sibling folder whose name merely starts with the
                                    // destination's name.
                                    continue;
                                }
                                try (OutputStream out = new FileOutputStream(target)) {
                                    out.write(pack.readFile(entry));
                                }
                                written++;
                            }
                            // This also triggers when every entry was skipped.
                            if (written == 0) {
                                throw new IOException("the package is empty");
                            }
                            // The marker is written only after extraction succeeds, so a package
                            // that fails gets no marker. The display name is stored as UTF-16LE
                            // bytes.
                            File marker = new File(SaveFiles.getDlcDir(activity), file.getName() + ".name");
                            try (OutputStream out = new FileOutputStream(marker)) {
                                out.write(pack.displayName.getBytes(StandardCharsets.UTF_16LE));
                            }
                            counters.installed++;
                        } catch (IOException | RuntimeException error) {
                            // Catching RuntimeException as well means a malformed package only
                            // adds an error line, and the loop moves on to the next file.
                            counters.failed++;
                            errors.append(file.getName()).append(": ").append(error.getMessage()).append('\n');
                        }
                    }
                    // E.g. installed 2 and failed 1 gives "2 pacotes instalados, 1 com problema:"
                    // followed by the error lines. Installed 1 and failed 0 gives "1 pacote
                    // instalado.".
                    counters.label = counters.installed + (counters.installed == 1 ? " pacote instalado" : " pacotes instalados")
                            + (counters.failed > 0 ? ", " + counters.failed + " com problema:\n" + errors : ".");
                }
                activity.runOnUiThread(new DeferredAction(activity, counters, (Runnable) payload, 1));
            }
        }
    }
}
