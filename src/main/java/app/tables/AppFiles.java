package app.tables;

import com.solvavo.android.KonyMain;

/**
 * Where the files of a JavaScript app (app type 3) stand on the device: under the program's files
 * folder.
 */
public class AppFiles {

    /** The folders of the app's files. */
    public static class PathInfo {
        private final String root;

        PathInfo(String root) {
            this.root = root;
        }

        public String getRootPath() {
            return root;
        }
    }

    public static PathInfo getPathInfo() {
        return new PathInfo(KonyMain.getAppContext().getFilesDir().getAbsolutePath());
    }
}
