package app.tables;

/**
 * An interface to handle update event of a value
 */
public interface ChangeCallback {

    /**
     * An event called when value is updated
     * @param value Updated value
     */
    void onUpdate(TableValue value);
}
