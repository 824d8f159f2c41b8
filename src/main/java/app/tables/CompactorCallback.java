/*
 * Callback contract that receives int codes one at a time, with separate reset and flush calls.
 */
package app.tables;

public interface CompactorCallback {
    public void onEvent(int code);

    public void reset();

    public void flush();
}
