/*
 * Holds a single compile-time constant, enabled, which is always true.
 */
package app.tables;

public final class Flags {
    public static final boolean enabled = true;
}
