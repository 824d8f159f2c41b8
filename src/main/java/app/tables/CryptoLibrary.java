package app.tables;

import com.solvavo.libintf.Library;

import java.util.Hashtable;

/**
 * Holds the timers that TimerLibrary has scheduled and that have not yet ended. Nothing names a
 * script method of this library, so it has none.
 */
public class CryptoLibrary implements Library {
    /**
     * Shared by every instance. getMethods returns this one empty array, so scripts can call no
     * method.
     */
    public static final String[] EMPTY_METHODS = new String[]{};

    /**
     * The live timers: id (String) to its ProgressTask. TimerLibrary puts and removes entries; a
     * ProgressTask removes its own entry after its last callback. Hashtable, so the script thread
     * and the task may both change it.
     */
    public static final Hashtable tasks = new Hashtable();

    public CryptoLibrary() {
    }

    @Override
    public Object[] execute(int methodId, Object[] params) {
        // Returns no results for any methodId, since no method is named.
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
