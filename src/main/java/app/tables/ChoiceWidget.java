/*
 * Holds the shared plumbing of the choice widgets. Every script write goes through setTable into
 * showProperty. Once the view is built, showProperty hands string keys, interned, to the
 * subclass's show, and falls back to the base widget for keys that show declines. buildView and
 * showProperty both raise the showing flag around the subclass's work, so picked drops listener
 * calls that the view fires meanwhile. User changes go the other way: picked stores the value with
 * store, which skips show, and then posts the callback. The static helpers turn masterData and key
 * lists into Java lists and back.
 */
package app.tables;

import android.content.Context;
import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the widgets whose user picks a value: the check box group, radio group, list box,
 * combo box and picker pick among the [key, text] pairs of their masterData, the slider a number.
 * A widget stores what the user picked under its selection key, without pushing it back into the
 * view, and runs its callback Function with the widget through the UI handler, as a button's
 * onClick runs. The view is built by getWidget; a property set after that reaches the view.
 */
public abstract class ChoiceWidget extends LuaWidget {

	/** The items: a list of [key, text] pairs (a picker: a list of such lists, one a wheel). */
	public static final String KEY_MASTER_DATA = "masterData";
	/** The key picked (radio group, list box, combo box). */
	public static final String KEY_SELECTED_KEY = "selectedKey";
	/** The keys picked (check box group: those checked; picker: one a wheel). */
	public static final String KEY_SELECTED_KEYS = "selectedKeys";
	/** The callback run with the widget when the user picks. */
	public static final String KEY_ON_SELECTION = "onSelection";

	/** Set while the widget shows a value that the script set, so that the view's change is not reported. */
	transient boolean showing;

	ChoiceWidget(LuaTable main) {
		super(main, null);
	}

	ChoiceWidget(LuaTable main, LuaTable layoutTable, LuaTable platform) {
		super(main, layoutTable, platform);
	}

	/** Builds the view from the properties: its items, skins and selection; returns the view to add. */
	abstract View build(Context context);

	/** Shows the property's new value on the built view; false for a key the widget does not take. */
	abstract boolean show(String key, Object value);

	@Override
	protected View buildView(Context context) {
		// The flag is raised during build as well, because filling the view's items and selection
		// can fire its listeners.
		showing = true;
		View view = build(context);
		showing = false;
		return view;
	}

	/** The value stored; a built widget shows it. */
	@Override
	public void setTable(Object key, Object value) {
		setTableAndShow(key, value);
	}

	@Override
	public void showProperty(Object key, Object value) {
		// Before the view is built there is nothing to show; build reads the properties when it
		// runs.
		if (viewState != VIEW_BUILT || !(key instanceof String)) {
			return;
		}
		showing = true;
		// The finally lowers the flag even if show throws; otherwise every later user pick would
		// be dropped by picked.
		try {
			// Interning lets the subclasses compare keys with ==.
			if (!show(((String) key).intern(), value)) {
				super.showProperty(key, value);
			}
		} finally {
			showing = false;
		}
	}

	/**
	 * Stores what the user picked under key, without showing it again, and runs the callback under
	 * callbackKey with the widget (what 1, the widget under "key0"). A change that the widget makes
	 * while it shows the script's value is not the user's, and is neither stored nor reported.
	 */
	void picked(String key, Object value, String callbackKey) {
		if (showing) {
			return;
		}
		store(key, value);
		postEvent(getTable(callbackKey));
	}

	/** Stores the value without showing it (the view shows it already). */
	void store(Object key, Object value) {
		// Calling super.setTable skips this class's setTableAndShow, so the value is not pushed
		// back to the view.
		super.setTable(key, value);
	}

	/** The [key, text] pairs of a masterData list, in order; an entry that is no pair is skipped. */
	static List<String[]> pairs(Object data) {
		List<String[]> pairs = new ArrayList<String[]>();
		if (data instanceof LuaTable) {
			for (Object item : ((LuaTable) data).list) {
				// An entry with more than two items keeps its first two. A shorter entry or a
				// non-table is dropped: {{"a","Apple"},{"b"}} yields only [a, Apple].
				if (item instanceof LuaTable && ((LuaTable) item).list.size() >= 2) {
					List entry = ((LuaTable) item).list;
					pairs.add(new String[] {LabelWidget.textOf(entry.get(0)), LabelWidget.textOf(entry.get(1))});
				}
			}
		}
		return pairs;
	}

	/** The keys of a list of keys, as texts; none for a value that is no list. */
	static List<String> keys(Object list) {
		List<String> keys = new ArrayList<String>();
		if (list instanceof LuaTable) {
			for (Object key : ((LuaTable) list).list) {
				keys.add(LabelWidget.textOf(key));
			}
		}
		return keys;
	}

	/** A script list of the keys. */
	static LuaTable listOf(List<String> keys) {
		LuaTable list = new LuaTable();
		for (String key : keys) {
			list.list.add(key);
		}
		return list;
	}

	/** The key that a script value names: its text, or null for nil. */
	static String keyOf(Object value) {
		// Only strings and numbers count as keys; a table or boolean gives null, the same as nil.
		return value instanceof String || value instanceof Double ? LabelWidget.textOf(value) : null;
	}

	/** The style of a skin property, or null. */
	CellStyle skin(String key) {
		Object skin = getTable(key);
		// nil gives null directly, without going through ThemeManager.
		return skin == LuaNil.nil ? null : ThemeManager.resolveStyle(skin);
	}

	@Override
	public void cleanup() {
		// The state is reset before the base cleanup, so showProperty ignores any write that
		// arrives from now on.
		viewState = VIEW_NOT_BUILT;
		super.cleanup();
	}
}
