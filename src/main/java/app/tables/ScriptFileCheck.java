package app.tables;

import android.util.Log;

/** Reports on the script files that workers run. */
public class ScriptFileCheck {

    /** A worker was given a file that is not a script: it does not start. */
    public static void reportMissing(String path) {
        Log.e("ScriptFileCheck", "a worker runs script files only: " + path);
    }

    /** A worker's thread has ended. */
    public static void onThreadExit(long threadId) {
        Log.d("ScriptFileCheck", "worker thread " + threadId + " ended");
    }
}
