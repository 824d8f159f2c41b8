package app.tables;

import com.solvavo.android.KonyMain;

/**
 * Where the files of a JavaScript app (app type 3) stand on the device: under the program's files
 * folder.
 */
public class AppFiles {
    /** The app's scripts are read from the assets. */
    public static boolean hasAssetFiles = true;
    /** A copy of the app's scripts is kept under the files folder (this program keeps none). */
    public static boolean hasCachedFiles = false;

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

    public static PathInfo getPathInfo() {
        return new PathInfo(KonyMain.getAppContext().getFilesDir().getAbsolutePath());
    }
}
