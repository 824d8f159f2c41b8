/*
 * Callbacks for row and child clicks, with position and drawable state, and for ranged or
 * whole-list item changes.
 */
package app.tables;

import android.view.View;

public interface ItemListener{
    public void onItemClick(View view, int position, ViewDrawableState state);

    public void onItemChildClick(View view, int position, int childPosition, ViewDrawableState state);

    public void onItemRangeChanged(int positionStart, int itemCount);

    public void onItemsChanged();
}
