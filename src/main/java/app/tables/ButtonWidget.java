/*
 * Builds a button view from the widget's stored properties on first use and keeps it in step with
 * later changes. getWidget makes the view once and styles it from the skins. In a flex container
 * the button itself is the widget's view; otherwise its container is, and the view is then marked
 * built. From then on, setTable sends changed properties through showPropertyOnUiThread to
 * showProperty, which updates text and styles or passes other keys to the base class.
 */
package app.tables;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

/**
 * The button widget (the library's Button): its view is a KonyButton in its container, showing the
 * property "text" in the style of the property "skin"; a click runs the Function of "onClick"
 * with the button as its argument, through the UI handler.
 */
public class ButtonWidget extends LuaWidget {

	/** The button's text. */
	public static final String KEY_TEXT = "text";
	/** The button's click callback. */
	public static final String KEY_ON_CLICK = "onClick";

	/** The button's view, built by getWidget. */
	private transient KonyButton button;

	/** A button of the constructor's one table. */
	public ButtonWidget(LuaTable main) {
		super(main, null);
	}

	/** A button of the constructor's main, layout and platform tables. */
	public ButtonWidget(LuaTable main, LuaTable layoutTable, LuaTable platform) {
		super(main, layoutTable, platform);
	}

	@Override
	public View getWidget() {
		// Once built, the same view is returned.
		if (widgetView != null) {
			return widgetView;
		}
		Context context = KonyMain.getActContext();
		// Without an activity context nothing is built and the state stays unbuilt, so a later
		// call tries again.
		if (context == null) {
			return null;
		}
		button = new KonyButton(context);
		// KonyButton's "focused" style is its plain state's, and its "normal" style the focused and
		// pressed states'.
		button.setFocusedStyle(ThemeManager.resolveStyle(super.getTable(KEY_SKIN)));
		button.setNormalStyle(ThemeManager.resolveStyle(super.getTable(KEY_FOCUS_SKIN)));
		button.updateBackground();
		button.setStyledText(LabelWidget.textOf(super.getTable(KEY_TEXT)));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runOnClick();
			}
		});
		if (isInFlexContainer()) {
			// In a flex container the button itself takes the frame of its flex values.
			button.updateBackground();
			widgetView = button;
		} else {
			// Otherwise the container becomes the widget's view, so the base class and layout work
			// with the container rather than the button.
			button.attachToContainer();
			widgetView = button.getContainer();
		}
		// Marking the view built is what makes setTable push later changes to it.
		viewState = VIEW_BUILT;
		onViewBuilt();
		return widgetView;
	}

	/** Runs the onClick Function with the button, as the widgets post their events (what 1). */
	private void runOnClick() {
		Object callback = getTable(KEY_ON_CLICK);
		// Only a Function is sent; any other onClick value makes a click do nothing.
		if (callback instanceof Function) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = callback;
			Bundle data = new Bundle(1);
			// The button goes into the message under "key0", which needs the widget to be
			// Serializable; the view field is transient, so it is left out.
			data.putSerializable("key0", this);
			msg.setData(data);
			KonyMain.getUiHandler().sendMessage(msg);
		}
	}

	/** The value stored; a built button shows a changed text or skin. */
	@Override
	public void setTable(Object key, Object value) {
		super.setTable(key, value);
		// Before the view is built the value is only stored, and getWidget reads it at build time.
		if (viewState == VIEW_BUILT) {
			showPropertyOnUiThread(key, value);
		}
	}

	@Override
	public void showProperty(Object key, Object value) {
		if (button == null || !(key instanceof String)) {
			return;
		}
		// Interned so it can be compared by reference with the string constant keys.
		String name = ((String) key).intern();
		if (name == KEY_TEXT) {
			button.setStyledText(LabelWidget.textOf(value));
		} else if (name == KEY_SKIN || name == KEY_FOCUS_SKIN) {
			if (name == KEY_SKIN) {
				button.setFocusedStyle(ThemeManager.resolveStyle(value));
			} else {
				button.setNormalStyle(ThemeManager.resolveStyle(value));
			}
			// After a skin change the text is set again and the background redrawn, so both show
			// the new style.
			button.setStyledText(LabelWidget.textOf(super.getTable(KEY_TEXT)));
			button.updateBackground();
		} else {
			super.showProperty(key, value);
		}
	}

	@Override
	public String getType() {
		return "Button";
	}

	@Override
	public void cleanup() {
		// Dropping the view and marking it unbuilt stops showProperty and setTable from reaching
		// it.
		button = null;
		viewState = VIEW_NOT_BUILT;
		super.cleanup();
	}
}
