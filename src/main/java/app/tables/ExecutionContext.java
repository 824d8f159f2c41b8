package app.tables;

import java.io.Serializable;
import java.util.Stack;

/**
 * What the interpreter holds while scripts run: the stack of the frames being executed (a call
 * pushes its frame, a return pops it), and the flags of a call that waits for its results.
 */
public class ExecutionContext implements Serializable {
    private final Stack items = new Stack();
    /** Set by a call that is to wait; the caller then waits on this context for its results. */
    public boolean blocked = false;
    /** Set while a caller waits. */
    public boolean pending = false;

    /**
     * Returns the live stack, not a copy, so pushes and pops by callers change this context's
     * frames.
     */
    public Stack getItems() {
        return items;
    }
}
