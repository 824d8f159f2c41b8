package app.tables;

import android.view.View;

import com.solvavo.vm.LuaTable;

/**
 * The source of the row tables of a segment: given the view that an event came from and the
 * gesture widget of the row, the table that tells the event's callback where in the segment it
 * happened (sectionIndex, rowIndex, widgetInfo), or null.
 */
public interface ItemTableSource {
	/**
	 * Callers must handle null, when no row table fits the event.
	 */
	LuaTable getItemTable(View requester, PageItem gestureWidget, boolean handlerActive);
}
