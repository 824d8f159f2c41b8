/*
 * Declares what a host provides: loading parameters and key-value pairs, clearing and flushing,
 * readiness and status queries, and opening primary or backup streams. It also covers taking a
 * HashMap snapshot and setting priority, enabled, verbose and retry values.
 */
package app.tables;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;

public interface HostCallbacks {

    int slotZero = 0;
    int slotOne = 1;
    int slotTwo = 0;
    int slotThree = 1;

    void setParams(Hashtable<Object, Object> params);
    void putValue(Object key, Object value);
    void putString(String key, String value);

    void clearCache();
    void flush();

    boolean isReady();

    InputStream openStream();
    HashMap<String, Object> snapshot();

    String resolvePath(String spec);
    int readStatus();
    int countEntries();
    String describe();

    void setPriority(int priority);
    void setEnabled(boolean enabled);
    void setVerbose(boolean verbose);

    InputStream openBackup();
    void setRetryLimit(int limit);
}
