/*
 * One callback that delivers an event identified by an int.
 */
package app.tables;

public interface EventSink {
    void dispatchEvent(int eventType);
}
