/*
 * Four callbacks: dispatch an event with a Double value, set a named attribute, release a target,
 * and apply a parameter table.
 */
package app.tables;

import java.util.Hashtable;

public interface ViewHost {
    public void dispatchEvent(Object source, Object target, Object argument, Double value);

    public void setAttribute(Object target, String name);

    public void release(Object target);

    public void applyParams(Hashtable<String, Object> params, Object target);
}
