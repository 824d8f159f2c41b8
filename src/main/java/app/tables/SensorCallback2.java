/*
 * Declares connection, reset, flush and update callbacks plus four boolean state queries for
 * implementers.
 */
package app.tables;

public interface SensorCallback2 {
    void onConnect();
    void onDisconnect();
    void onReset();
    void onFlush();
    boolean isReady();
    boolean isEnabled();
    boolean isActive();
    boolean isBusy();
    void onUpdate();
}
