package app.tables;

/**
 * Told when a calendar's picker or popup closes without a date picked.
 */
public interface SelectionListener2 {
    void onPickerClosed();
}
