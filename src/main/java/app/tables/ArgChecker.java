package app.tables;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;

import java.io.File;

/**
 * The library that LibraryBridge forwards its methods to, with the device checks that the runtime
 * calls directly: isNetworkAvailable (MapApi) and check (KonyAPMCrashReporter). The script methods
 * are named only by hidden strings in LibraryBridge, so their names and behaviour cannot be learned
 * and none is written here.
 */
public class ArgChecker implements Library {
    public static final String[] EMPTY_METHODS = new String[]{};

    /** The folders where an su binary is found on a rooted device. */
    private static final String[] SU_DIRS = {"/system/bin/", "/system/xbin/", "/sbin/",
            "/system/sd/xbin/", "/data/local/bin/", "/data/local/xbin/", "/su/bin/"};

    /** The context of the latest ArgChecker made; the static checks use it. */
    private static Context context;

    public ArgChecker(Context context) {
        ArgChecker.context = context;
    }

    /**
     * Whether the device has a connected network. The only caller passes 3 before a route search,
     * where any network will do; what other values select is not known, so every value is answered
     * for the active network. Uses the context given to the constructor, or the app's context when
     * no ArgChecker has been made.
     */
    public static boolean isNetworkAvailable(int networkType) {
        // The static context is set by the latest constructor. Without it, the app's context is
        // used, and with neither the answer is false.
        Context ctx = context != null ? context : KonyMain.getAppContext();
        if (ctx == null) {
            return false;
        }
        // getSystemService may give null, which is answered as no network.
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Null when no network is active.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A root check for the crash report's root status. 1 is the strong sign, asked first: an su
     * binary in one of the usual folders. 0 is the weak sign: a system built with test keys. Any
     * other value gives false.
     */
    public static boolean check(int kind) {
        switch (kind) {
            case 0: {
                String tags = Build.TAGS;
                // Build.TAGS can be null, which counts as no test keys.
                return tags != null && tags.contains("test-keys");
            }
            case 1: {
                for (String dir : SU_DIRS) {
                    // Each folder ends in '/', so "/system/xbin/" gives "/system/xbin/su". One
                    // file found anywhere is enough.
                    if (new File(dir + "su").exists()) {
                        return true;
                    }
                }
                return false;
            }
            default:
                return false;
        }
    }

    @Override
    public Object[] execute(int methodId, Object[] params) {
        // No script values are returned.
        return null;
    }

    @Override
    public String[] getMethods() {
        return EMPTY_METHODS;
    }

    @Override
    public String getNameSpace() {
        return null;
    }
}
