package app.tables;

/**
 * Supplies start and end times as longs.
 */
public interface Measurable2 {
    long getStartTime();
    long getEndTime();
}
