package app.tables;

import com.solvavo.android.KonyMain;

import java.io.IOException;
import java.io.InputStream;

/** Checks the script files that ScriptLoader is asked to load before it loads them. */
public class FileValidator {

    /** Whether the app's assets hold the file, so that the script loader can read it. */
    public static boolean isValidFile(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        // Opening is the existence test; the stream is closed at once and any IOException counts
        // as absent.
        try (InputStream in = KonyMain.getAppContext().getAssets().open(name)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
