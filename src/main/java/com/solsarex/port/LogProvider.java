/*
 * Lets other apps read certain files from this app's external files directory through content
 * URIs. Each request is resolved only by its last path segment, through resolveFile, which
 * openFile and query share. Every file is opened read-only, and every write operation is a no-op.
 */
package com.solsarex.port;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

// Serves the app's log and diagnostic files, plus a downloaded update package, from
// the app's external files dir. Only the listed file names are served; anything
// else is reported as not found.
public class LogProvider extends ContentProvider {
    /**
     * Exact names matched against the last path segment, looked up directly in the external files
     * directory.
     */
    public static final String[] allowedFiles = {
        "naruto.log",
        "xenia.log",
        "plume_stderr.log",
        "shadowzero.txt",
        "gpu_caps.txt",
        "gpu_info.txt",
        "exit_reasons.txt",
        "tombstone.pb"
    };

    /**
     * Because only the last segment counts, any path ending in "naruto.log" resolves to the same
     * file. "update.apk" is not in the list, so a missing update package ends in the exception.
     */
    public final File resolveFile(Uri uri) throws FileNotFoundException {
        String name = uri.getLastPathSegment();
        // the pending update package, stored under updates/
        if ("update.apk".equals(name)) {
            File update = new File(new File(getContext().getExternalFilesDir(null), "updates"), name);
            if (update.isFile()) return update;
        }
        for (String allowed : allowedFiles) {
            if (allowed.equals(name)) {
                File logsDir = getContext().getExternalFilesDir(null);
                File file = new File(logsDir, allowed);
                if (file.isFile()) return file;
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public final boolean onCreate() { return true; }

    @Override
    public final String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        // A null segment counts as text, and only names ending in ".apk" get the package type.
        return name != null && name.endsWith(".apk")
            ? "application/vnd.android.package-archive" : "text/plain";
    }

    @Override
    public final ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is ignored; files always open read-only.
        return ParcelFileDescriptor.open(resolveFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The columns are fixed whatever projection is asked for.
        MatrixCursor cursor = new MatrixCursor(new String[]{ OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
        try {
            File file = resolveFile(uri);
            cursor.addRow(new Object[]{ file.getName(), file.length() });
        } catch (FileNotFoundException ignored) {
            // unknown or missing file: return an empty cursor
        }
        return cursor;
    }

    @Override public final Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public final int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
    @Override public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
