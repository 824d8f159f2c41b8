/*
 * Builds the label's view on first request and keeps it in step with later text and skin changes.
 * getWidget caches the view in widgetView. setTable stores every value and, once the view is
 * built, hands it to showProperty on the UI thread. cleanup drops the view so that it is built
 * again.
 */
package app.tables;

import android.content.Context;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * The label widget (the library's Label): its view is a StyledLabel in its container, showing the
 * property "text" in the style of the property "skin".
 */
public class LabelWidget extends LuaWidget {

	/** The label's text. */
	public static final String KEY_TEXT = "text";

	/** The label's view, built by getWidget. */
	private transient StyledLabel label;

	/** A label of the constructor's one table. */
	public LabelWidget(LuaTable main) {
		super(main, null);
	}

	/** A label of the constructor's main, layout and platform tables. */
	public LabelWidget(LuaTable main, LuaTable layoutTable, LuaTable platform) {
		super(main, layoutTable, platform);
	}

	@Override
	public View getWidget() {
		// Later calls return the cached view without reading the table again.
		if (widgetView != null) {
			return widgetView;
		}
		Context context = KonyMain.getActContext();
		// Without an activity nothing is built and the state stays unbuilt, so a later call tries
		// again.
		if (context == null) {
			return null;
		}
		label = new StyledLabel(context);
		label.setSkin(ThemeManager.resolveStyle(super.getTable(KEY_SKIN)));
		label.setLabelText(textOf(super.getTable(KEY_TEXT)));
		if (isInFlexContainer()) {
			// In a flex container the label itself takes the frame of its flex values.
			label.refreshState();
			widgetView = label;
		} else {
			label.addToContainer();
			widgetView = label.getContainer();
		}
		// The state is set before onViewBuilt runs, so setTable calls from then on reach the view.
		viewState = VIEW_BUILT;
		onViewBuilt();
		return widgetView;
	}

	/** The value stored; a built label shows a changed text or skin. */
	@Override
	public void setTable(Object key, Object value) {
		super.setTable(key, value);
		// Before the build only the table changes; getWidget reads the stored values when it
		// builds.
		if (viewState == VIEW_BUILT) {
			showPropertyOnUiThread(key, value);
		}
	}

	@Override
	public void showProperty(Object key, Object value) {
		if (label == null || !(key instanceof String)) {
			return;
		}
		String name = ((String) key).intern();
		if (name == KEY_TEXT) {
			label.setLabelText(textOf(value));
		} else if (name == KEY_SKIN) {
			label.setSkin(ThemeManager.resolveStyle(value));
			// The stored text is set again after the new skin, and the state is refreshed, so the
			// text shows in the new style.
			label.setLabelText(textOf(super.getTable(KEY_TEXT)));
			label.refreshState();
		} else {
			super.showProperty(key, value);
		}
	}

	static String textOf(Object value) {
		// Unset text shows as an empty string rather than null.
		return value == null || value == LuaNil.nil ? "" : value.toString();
	}

	@Override
	public String getType() {
		return "Label";
	}

	@Override
	public void cleanup() {
		label = null;
		viewState = VIEW_NOT_BUILT;
		super.cleanup();
	}
}
