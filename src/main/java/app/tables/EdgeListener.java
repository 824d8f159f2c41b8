/*
 * Callback through which an implementer is switched between enabled and disabled.
 */
package app.tables;

public interface EdgeListener {

    void setEnabledState(boolean enabled);
}
