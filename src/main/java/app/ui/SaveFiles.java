/*
 * Manages the game save folder under the app's external files directory, with every path chosen by
 * Theme.themeId. installBundledSave keeps the user's original save in a per-theme backup folder,
 * writes the bundled STORMR.S and creates an active marker; restoreBackup acts only while that
 * marker exists and copies the backup back. importSaveFromUri unwraps a .zip, unpacks an Xbox 360
 * package through StfsPackage, takes a timestamped backup, and then replaces the folder's
 * contents. The driver methods unpack a .zip into a staging folder, check its meta.json, and
 * rename the staging folder into place.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.solsarex.port.LauncherActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

/** Read/write the active save: folder listing, backup, install the bundled one, import from .zip/package; GPU drivers and DLC. */
public abstract class SaveFiles {

    public static boolean isQualcommDevice() {
        // Build.SOC_MANUFACTURER exists only from API 31; older devices rely on Build.HARDWARE
        // containing "qcom".
        String soc = Build.VERSION.SDK_INT >= 31 ? Build.SOC_MANUFACTURER : "";
        String hardware = Build.HARDWARE != null ? Build.HARDWARE.toLowerCase() : "";
        return "QTI".equalsIgnoreCase(soc)
                || "Qualcomm".equalsIgnoreCase(soc)
                || hardware.contains("qcom");
    }

    /**
     * If the backup holds only the "none" marker, meaning no save existed before, the save folder
     * is simply left empty.
     */
    public static void restoreBackup(Context context) throws IOException {
        if (!getActiveMarker(context).isFile()) return; // the bundled save is not active
        File content = getSaveDir(context);
        File backup = new File(context.getExternalFilesDir(null),
                "save100-original" + (Theme.themeId == Theme.THEME_MADARA ? "-revolution" : ""));
        File[] old = content.listFiles();
        // Only the children are removed, so the save folder itself survives for the copy below.
        if (old != null) for (File f : old) clearTree(f);
        File packageDir = new File(backup, "package");
        if (packageDir.isDirectory()) {
            File[] files = packageDir.listFiles();
            if (files != null) for (File f : files) copyRecursive(f, new File(content, f.getName()));
            File name = new File(backup, "name");
            if (name.isFile()) copyFile(name, new File(content.getParentFile(), content.getName() + ".name"));
        }
        // The marker is deleted only after every copy succeeded; an IOException above leaves it in
        // place so the restore can be run again.
        getActiveMarker(context).delete();
    }

    /** Installs the bundled save of the current theme, first keeping the original save in save100-original. */
    public static void installBundledSave(Context context) throws IOException {
        File content = getSaveDir(context);
        // The backup is taken only while no marker exists. Installing the bundled save a second
        // time therefore keeps the true original instead of backing up the bundled copy.
        if (!getActiveMarker(context).isFile()) {
            File backup = new File(context.getExternalFilesDir(null),
                    "save100-original" + (Theme.themeId == Theme.THEME_MADARA ? "-revolution" : ""));
            // Removes a backup left from an earlier install/restore cycle before writing the new
            // one.
            clearTree(backup);
            backup.mkdirs();
            if (content.isDirectory() && content.listFiles() != null && content.listFiles().length > 0) {
                // Besides the per-theme backup, a timestamped copy goes to save-backups.
                backupSave(context, content);
                copyRecursive(content, new File(backup, "package"));
                File name = new File(content.getParentFile(), content.getName() + ".name");
                if (name.isFile()) copyFile(name, new File(backup, "name"));
            } else {
                // Marks that there was no save before the bundled one.
                new File(backup, "none").createNewFile();
            }
        }
        // The asset is read before the folder is touched, so a missing asset throws while the old
        // save is still intact.
        byte[] data;
        try (InputStream in = context.getAssets().open(
                "save100/" + (Theme.themeId == Theme.THEME_MADARA ? "revolution" : "connections") + "/STORMR.S")) {
            data = readAllBytes(in);
        }
        if (!content.isDirectory() && !content.mkdirs()) {
            throw new IOException("could not create " + content);
        }
        File[] old = content.listFiles();
        if (old != null) for (File f : old) clearTree(f);
        try (OutputStream out = new FileOutputStream(new File(content, "STORMR.S"))) {
            out.write(data);
        }
        // An existing .name is kept; a new one is written as UTF-16LE bytes with no byte-order
        // mark.
        File name = new File(content.getParentFile(), content.getName() + ".name");
        if (!name.isFile()) {
            try (OutputStream out = new FileOutputStream(name)) {
                out.write("Naruto Storm 2".getBytes(StandardCharsets.UTF_16LE));
            }
        }
        // Created last, so any failure above leaves the bundled save marked as inactive.
        getActiveMarker(context).createNewFile();
    }

    /** Copy the current save folder (recursively) to a timestamped folder under save-backups. */
    public static void backupSave(Context context, File content) throws IOException {
        if (!content.isDirectory()) return; // nothing to save yet
        // The stamp has one-second resolution; two backups in the same second share a folder, and
        // the later one overwrites matching files.
        String stamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ROOT).format(new Date());
        File versionDir = new File(new File(context.getExternalFilesDir(null), "save-backups"), stamp);
        // The copy keeps the folder's own name under the stamp folder, with the .name file placed
        // beside it.
        copyRecursive(content, new File(versionDir, content.getName()));
        File name = new File(content.getParentFile(), content.getName() + ".name");
        if (name.isFile()) copyFile(name, new File(versionDir, name.getName()));
    }

    public static void copyRecursive(File source, File destination) throws IOException {
        if (source.isDirectory()) {
            destination.mkdirs();
            File[] children = source.listFiles();
            // When listing fails, the destination folder has already been created and stays empty.
            if (children == null) return;
            for (File child : children) {
                copyRecursive(child, new File(destination, child.getName()));
            }
        } else {
            copyFile(source, destination);
        }
    }

    /**
     * Creates missing parent folders and truncates any existing destination.
     */
    public static void copyFile(File source, File destination) throws IOException {
        destination.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[65536];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** Depth-first deletion, since a directory cannot be removed while not empty. */
    public static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteTree(child);
        }
        // A failed delete is ignored; the result of File.delete is not checked.
        file.delete();
    }

    /** Depth-first deletion. */
    public static void removeTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) removeTree(child);
        }
        file.delete();
    }

    /** Depth-first deletion. */
    public static void clearTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) clearTree(child);
        }
        file.delete();
    }

    /** The save file in the save folder: STORMR.S if present, else the first file. */
    public static File findSaveFile(Context context) {
        File[] files = getSaveDir(context).listFiles();
        if (files == null) return null;
        for (File file : files) {
            if (file.isFile() && file.getName().equalsIgnoreCase("STORMR.S")) return file;
        }
        for (File file : files) {
            if (file.isFile()) return file;
        }
        return null;
    }

    /** The save folder: a folder named STORMR.S inside the theme's data/content folder. */
    public static File getSaveDir(Context context) {
        File data = context.getExternalFilesDir(null);
        File content = new File(new File(data, Theme.themeId == Theme.THEME_MADARA ? "data_revolution" : "data"), "content");
        // The folder may be named STORMR.S in any case; the search is case-insensitive.
        File[] found = content.listFiles();
        if (found != null) {
            for (File file : found) {
                if (file.isDirectory() && file.getName().equalsIgnoreCase("STORMR.S")) return file;
            }
        }
        // Not found: the lowercase name.
        return new File(content, "STORMR.S".toLowerCase(Locale.ROOT));
    }

    /** The folder holding the GPU drivers (AdrenoTools), inside the app's files folder. */
    public static File getDriversDir(Context context) {
        return new File(context.getFilesDir(), "gpu_drivers");
    }

    /** Marker saying that the bundled save is the active one, one per theme. */
    public static File getActiveMarker(Context context) {
        // One marker per theme, so the bundled-save state of each theme is tracked separately.
        return new File(context.getExternalFilesDir(null),
                "save100" + (Theme.themeId == Theme.THEME_MADARA ? "-revolution" : "") + ".active");
    }

    // ==================== Xbox 360 save import ====================

    /** Collects files between 8 KB and 256 MB that start with an Xbox 360 package magic, up to 6 folders deep. */
    public static void findPackages(File dir, int depth, ArrayList<File> found) {
        File[] files = dir.listFiles();
        if (files == null || depth > 6) return;
        for (File file : files) {
            if (file.isDirectory()) {
                findPackages(file, depth + 1, found);
            } else if (file.length() > 8192L && file.length() < 268435456L) {
                boolean isPackage;
                try (InputStream in = new FileInputStream(file)) {
                    byte[] magic = new byte[4];
                    // A short first read counts as not a package, even if the file is longer.
                    if (in.read(magic) != 4) {
                        isPackage = false;
                    } else {
                        // ISO_8859_1 maps each byte to one char, so the comparison is byte-exact;
                        // "CON " includes its trailing space.
                        String text = new String(magic, StandardCharsets.ISO_8859_1);
                        isPackage = text.equals("LIVE") || text.equals("PIRS") || text.equals("CON ");
                    }
                } catch (IOException e) {
                    isPackage = false;
                }
                if (isPackage) found.add(file);
            }
        }
    }

    /** Whether the app bundles a save for the current theme in its assets. */
    public static boolean hasBundledSave(LauncherActivity activity) {
        try {
            String[] files = activity.getAssets().list("save100/" + (Theme.themeId == Theme.THEME_MADARA ? "revolution" : "connections"));
            // AssetManager.list returns an empty array for a missing folder, which gives false.
            return files != null && files.length > 0;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Imports a save into the save folder. Accepts a raw STORMR.S, an Xbox 360 package or a .zip
     * containing either. The current save is backed up first.
     */
    public static ImportResult importSaveFromUri(Context context, Uri uri) throws IOException {
        byte[] data;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("could not open the file");
            // readAllBytes aborts once the input passes 64 MiB.
            data = readAllBytes(in);
        }
        ImportResult result = new ImportResult();
        result.warning = "";
        ArrayList<NamedData> files = new ArrayList<>();
        String displayName = null;
        // Checks for the ZIP local-file-header signature PK\3\4.
        if (data.length >= 4 && data[0] == 'P' && data[1] == 'K' && data[2] == 3 && data[3] == 4) {
            byte[] stfs = null;
            String stfsName = null; // STORMR.S wins over a package found earlier
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    if (entry.isDirectory()) continue;
                    String path = entry.getName().replace('\\', '/');
                    String name = path.substring(path.lastIndexOf('/') + 1);
                    if (path.contains("Headers/") || name.endsWith(".header") || name.endsWith(".name")) {
                        continue; // Metadata, not save data.
                    }
                    // Reads only the current entry's bytes.
                    byte[] fileData = readAllBytes(zip);
                    boolean isSaveBase = name.equalsIgnoreCase("STORMR.S");
                    // The first valid package is kept and later packages are ignored, while
                    // STORMR.S replaces any earlier choice and ends the scan. For example, with
                    // entries A.pkg, B.pkg and STORMR.S, A is chosen first and then replaced by
                    // STORMR.S.
                    if ((stfs == null || isSaveBase) && (isSaveBase || StfsPackage.isValidPackage(fileData))) {
                        stfs = fileData;
                        stfsName = name;
                        if (isSaveBase) break;
                    }
                }
            }
            if (stfs == null) {
                throw new IOException("the .zip contains neither STORMR.S nor an Xbox 360 save package");
            }
            // .zip is just transport for a save that is already a raw file or package.
            result.summary = "from the .zip (" + stfsName + ")";
            data = stfs;
        }
        // Data taken from a .zip is tested again here, so a STORMR.S entry that is itself a
        // package is unpacked too.
        if (StfsPackage.isValidPackage(data)) {
            StfsPackage pkg = new StfsPackage(data);
            // 1313671272 is the title id of Naruto Storm
            if (pkg.titleId != 1313671272L) {
                // This is only a warning; the import continues with the package's files.
                result.warning = String.format(Locale.ROOT,
                        "Warning: this package belongs to title %08X, not Naruto Storm (%08X).",
                        pkg.titleId, 1313671272L);
            }
            for (FileEntry entry : pkg.listEntries()) {
                files.add(new NamedData(entry.name, pkg.readFile(entry)));
            }
            // Throws before any backup or deletion, so the current save is untouched.
            if (files.isEmpty()) throw new IOException("the Xbox 360 package is empty");
            displayName = pkg.displayName;
            // Overwrites the "from the .zip" summary set earlier.
            result.summary = "Xbox 360 package" + (displayName.isEmpty() ? "" : " \"" + displayName + "\"")
                    + ", " + files.size() + (files.size() == 1 ? " file" : " files");
        } else {
            if (data.length == 0) throw new IOException("the file is empty");
            files.add(new NamedData("STORMR.S", data));
            if (result.summary == null) {
                // Integer division: 1500 bytes shows as "1 KB" and anything under 1024 bytes as "0
                // KB".
                result.summary = "save file (" + data.length / 1024 + " KB)";
            }
        }
        File existing = findSaveFile(context);
        if (existing != null && existing.length() > 0) {
            long oldSize = existing.length();
            long newSize = files.get(0).data.length;
            // Only the first file is compared. For example, with a current save of 100 KB, 40 KB
            // (below 50) and 250 KB (above 200) warn, while 150 KB does not.
            if (newSize < oldSize / 2 || newSize > oldSize * 2) {
                result.warning += (result.warning.isEmpty() ? "" : "\n")
                        + "Warning: the size (" + newSize / 1024 + " KB) differs greatly from the current save ("
                        + oldSize / 1024 + " KB).";
            }
        }
        // Back up the current save before replacing the contents of its folder.
        File destination = getSaveDir(context);
        // backupSave returns at once when the folder does not exist yet.
        backupSave(context, destination);
        if (!destination.isDirectory() && !destination.mkdirs()) {
            throw new IOException("could not create " + destination);
        }
        File[] old = destination.listFiles();
        // From here the old contents are gone; the timestamped backup above still holds them.
        if (old != null) for (File f : old) clearTree(f);
        for (NamedData file : files) {
            String internalPath = file.name;
            StringBuilder safe = new StringBuilder();
            // Drops empty, "." and ".." segments so each target stays inside the save folder. For
            // example, "..\a\.\b" becomes "a/b", and "/" or ".." becomes "STORMR.S".
            for (String segment : internalPath.replace('\\', '/').split("/")) {
                if (segment.isEmpty() || segment.equals(".") || segment.equals("..")) continue;
                if (safe.length() > 0) safe.append('/');
                safe.append(segment);
            }
            internalPath = safe.length() == 0 ? "STORMR.S" : safe.toString();
            File target = new File(destination, internalPath);
            File parent = target.getParentFile();
            if (parent != null) parent.mkdirs();
            try (OutputStream out = new FileOutputStream(target)) {
                out.write(file.data);
            }
        }
        // The display name lives in a ".name" file beside the save folder.
        File name = new File(destination.getParentFile(), destination.getName() + ".name");
        // The file is rewritten when it is missing or when the package supplied a display name;
        // otherwise the existing name is kept.
        if (!name.isFile() || (displayName != null && !displayName.isEmpty())) {
            String display = displayName;
            if (display == null || display.isEmpty()) display = "Naruto Storm 2";
            try (OutputStream out = new FileOutputStream(name)) {
                out.write(display.getBytes(StandardCharsets.UTF_16LE));
            }
        }
        return result;
    }

    /** Read everything from an InputStream into a byte[]. */
    public static byte[] readAllBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
            // The limit is checked after each chunk, so the error comes once the total exceeds 64
            // MiB.
            if (out.size() > 64 * 1024 * 1024) throw new IOException("file too large for a save");
        }
        return out.toByteArray();
    }

    public static byte[] readFileBytes(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // The initial capacity comes from the file length cast to int.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[65536];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    // ==================== AdrenoTools drivers ====================

    /** Installs an AdrenoTools driver from a .zip holding a meta.json and the library. */
    public static DriverEntry installDriver(Context context, InputStream zipInput) throws IOException {
        File staging = new File(getDriversDir(context), ".import");
        // Clearing first keeps leftovers of a failed import from mixing with the new files.
        deleteTree(staging);
        if (!staging.mkdirs()) throw new IOException("could not create the driver folder");
        try (ZipInputStream zip = new ZipInputStream(zipInput)) {
            ZipEntry entry;
            byte[] buffer = new byte[65536];
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.isDirectory()) continue;
                // Flatten the structure: the .so and meta.json always get to the root of the driver folder.
                String file = new File(entry.getName()).getName();
                // Nested entries with the same file name overwrite one another, so the last one
                // wins.
                if (file.isEmpty() || file.startsWith(".")) continue;
                try (OutputStream out = new FileOutputStream(new File(staging, file))) {
                    int n;
                    while ((n = zip.read(buffer)) > 0) out.write(buffer, 0, n);
                }
            }
        }
        // Returns null unless meta.json names a library file present in the staging folder.
        DriverEntry entry = readDriverMeta(staging);
        if (entry == null) {
            deleteTree(staging);
            throw new IOException("the .zip is not an AdrenoTools driver (meta.json or the .so is missing)");
        }
        // Runs of other characters become "_". For example, name "A B" with version "1/2" gives
        // "A_B-1_2", and an empty version drops the dash.
        String folderName = (entry.name + (entry.version.isEmpty() ? "" : "-" + entry.version))
                .replaceAll("[^A-Za-z0-9._-]+", "_");
        if (folderName.isEmpty() || folderName.startsWith(".")) folderName = "driver_" + System.currentTimeMillis();
        File destination = new File(getDriversDir(context), folderName);
        deleteTree(destination); // reinstalling the same version replaces it
        // Staging and destination share a parent, so this is a rename within one folder tree.
        if (!staging.renameTo(destination)) {
            deleteTree(staging);
            throw new IOException("could not install the driver");
        }
        // Read again so the returned entry carries the final folder name, not ".import".
        return readDriverMeta(destination);
    }

    public static File getDlcDir(Context context) {
        return new File(new File(context.getExternalFilesDir(null),
                Theme.themeId == Theme.THEME_MADARA ? "data_revolution" : "data"), "dlc");
    }

    /** Names of the non-empty folders in the DLC folder. */
    public static ArrayList<String> listDlcNames(LauncherActivity activity) {
        ArrayList<String> names = new ArrayList<>();
        File[] dirs = getDlcDir(activity).listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                // Lists only folders that contain at least one entry.
                if (dir.isDirectory() && dir.list() != null && dir.list().length > 0) {
                    names.add(dir.getName());
                }
            }
        }
        return names;
    }

    /** Reads a driver folder's meta.json; null unless the library it names is in the folder. */
    public static DriverEntry readDriverMeta(File folder) {
        // Any failure, such as a missing file or invalid JSON, gives null instead of an exception.
        try {
            File meta = new File(folder, "meta.json");
            String json;
            try (InputStream in = new FileInputStream(meta)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                // Decodes the collected bytes as UTF-8.
                json = out.toString(StandardCharsets.UTF_8.name());
            }
            JSONObject root = new JSONObject(json);
            String library = root.optString("libraryName", "");
            if (library.isEmpty() || !new File(folder, library).isFile()) return null;
            // The first argument is the folder name, and the display name falls back to it when
            // "name" is absent.
            return new DriverEntry(folder.getName(),
                    root.optString("name", folder.getName()),
                    root.optString("description", ""),
                    root.optString("driverVersion", ""),
                    library);
        } catch (Exception e) {
            return null;
        }
    }
}
