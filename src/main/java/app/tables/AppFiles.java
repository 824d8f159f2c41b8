/*
 * Gives the folder where an app's files stand, which is the app context's files folder, both as a
 * PathInfo and as file Uris. It also extracts zip archives for the script library's unzip. A new
 * PathInfo is built on each call, and both of its paths are the same folder. The static fields are
 * shared, changeable state.
 */
package app.tables;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Where the files of a JavaScript app (app type 3) stand on the device: under the program's files
 * folder.
 */
public class AppFiles {
    /** The app's scripts are read from the assets. */
    public static boolean hasAssetFiles = true;
    /** A copy of the app's scripts is kept under the files folder (this program keeps none). */
    public static boolean hasCachedFiles = false;
    /** The user widget types that kony.application.registerMaster has registered (app type 3). */
    public static Vector pendingEntries = new Vector();

    /** The folders of the app's files. */
    public static class PathInfo {
        private final String root;

        PathInfo(String root) {
            this.root = root;
        }

        public String getRootPath() {
            return root;
        }

        /** The folder of the cached copy of the app's scripts. */
        public String getPath() {
            return root;
        }
    }

    /**
     * Needs the app context to be set; each call builds a new PathInfo from that context's files
     * folder.
     */
    public static PathInfo getPathInfo() {
        return new PathInfo(KonyMain.getAppContext().getFilesDir().getAbsolutePath());
    }

    /** The URI of the app's file path, under the folder of the app's files. */
    public static android.net.Uri getFileUri(String path) {
        // The path is taken relative to the files folder, so "a/b.txt" names a/b.txt inside it.
        return android.net.Uri.fromFile(new java.io.File(getPathInfo().getRootPath(), path));
    }

    /**
     * Extracts the zip archive source into the folder destination (kony.io.unzip), creating the
     * folders that its entries name. An archive that cannot be read is an error.
     */
    public static void unzipFile(File source, String destination) {
        ZipFile zip = null;
        try {
            // Made canonical so that the check below compares resolved paths, with no "." or ".."
            // parts and no links.
            File root = new File(destination).getCanonicalFile();
            zip = new ZipFile(source);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            byte[] buffer = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(root, entry.getName()).getCanonicalFile();
                // An entry must resolve to the destination or inside it. A name such as "../x"
                // lands outside and stops the extraction with an error. The added separator keeps
                // out a sibling folder whose name merely starts with the destination's name.
                if (!target.equals(root) && !target.getPath().startsWith(root.getPath() + File.separator)) {
                    throw new IOException("Entry " + entry.getName() + " is outside the destination folder");
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are made for each file, since an archive need not list its
                // folders as entries.
                target.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    int n;
                    // Copies in 8 KB blocks until read reports the end; both streams are closed
                    // even if the copy fails.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    CommonUtil.closeQuietly(in);
                    CommonUtil.closeQuietly(out);
                }
            }
        } catch (IOException e) {
            // Any read or write failure, including an entry outside the folder, becomes script
            // error 100; files extracted before it stay on disk.
            throw new LuaError(100, "Error", "Unable to unzip " + source + " for kony.io.unzip(): " + e.getMessage());
        } finally {
            // The archive is closed on every path; it is still null if opening it failed.
            CommonUtil.closeQuietly(zip);
        }
    }
}
