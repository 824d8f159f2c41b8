/*
 * Callback reporting a row's position and whether it is now selected.
 */
package app.tables;

public interface SelectionListener {

    public void onSelectionChanged(int position, boolean isSelected);
}
