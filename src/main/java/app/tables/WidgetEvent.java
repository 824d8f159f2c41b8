package app.tables;

import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import java.util.Enumeration;

/**
 * An event of a widget bound in a segment row, handed to the segment's SeekBarListener: the row's
 * view (its tag is the row's view holder), the key of the widget's data in the row's data, the row
 * container, and the properties that the event changed.
 */
public class WidgetEvent {

	/** The row's view. */
	public final View sourceView;
	/** The key of the widget's entry in the row's data. */
	public final Object widgetId;
	/** The row container the widget is bound in. */
	public PageItem rowContainer;
	/** The widget's properties as the event left them. */
	public LuaTable properties;

	public WidgetEvent(View sourceView, Object widgetId) {
		this.sourceView = sourceView;
		this.widgetId = widgetId;
	}

	/** Takes the widget's data table as the event's properties and sets its entries on the widget. */
	public void applyTo(LuaWidget widget, Object data) {
		// data must be a LuaTable, or the cast fails. Only its map part is applied; list entries
		// are ignored.
		properties = (LuaTable) data;
		// A Hashtable's keys come in no set order, so no property can rely on being set before
		// another.
		Enumeration keys = properties.map.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			widget.setTable(key, properties.map.get(key));
		}
	}
}
