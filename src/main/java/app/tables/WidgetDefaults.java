package app.tables;

import java.util.Hashtable;

/**
 * The default properties that a widget's table starts from, before the script's own entries are
 * put over them (LuaWidget(LuaTable, Hashtable)). No widget type states defaults of its own, so
 * each set is empty; each call gives a new table, which the widget may change freely.
 */
public class WidgetDefaults {

	/** The defaults of a box (ManagedEntry, HBox and VBox). */
	public static Hashtable getBoxDefaults() {
		// Each call returns a new empty Hashtable, so what one widget writes into its defaults
		// never reaches another widget.
		return new Hashtable();
	}

	/** The defaults of a flex container (ItemLayout). */
	public static Hashtable forContainer() {
		return new Hashtable();
	}

	/** The defaults of a template's flex container (ItemLayout). */
	public static Hashtable forTemplate() {
		return new Hashtable();
	}

	/** The defaults of a segment (DefaultWidget). */
	public static Hashtable getDefaultStyle() {
		return new Hashtable();
	}
}
