/*
 * Builds a RichTextView from text, skin and linkSkin, and sends every later setTable through
 * setTableAndShow. showProperty then redraws the view for those three keys and hands every other
 * key to LuaWidget. A link click looks up onClick when it happens and posts it with the link's
 * text and address.
 */
package app.tables;

import android.content.Context;
import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

/**
 * The rich text widget (the library's RichText): its view is a RichTextView in its container,
 * showing the markup of "text" in the style of "skin", its links in the style of "linkSkin". A
 * click on a link runs the Function of "onClick" with the widget, the link's text and its address,
 * through the UI handler.
 */
public class RichTextWidget extends LuaWidget {

	public static final String KEY_TEXT = "text";
	public static final String KEY_LINK_SKIN = "linkSkin";
	public static final String KEY_ON_CLICK = "onClick";

	/** The widget's view, built by getWidget. */
	private transient RichTextView richText;

	/** A rich text of the constructor's one table. */
	public RichTextWidget(LuaTable main) {
		super(main, null);
	}

	/** A rich text of the constructor's main, layout and platform tables. */
	public RichTextWidget(LuaTable main, LuaTable layoutTable, LuaTable platform) {
		super(main, layoutTable, platform);
	}

	@Override
	protected View buildView(Context context) {
		richText = new RichTextView(context);
		richText.setStyle(ThemeManager.resolveStyle(super.getTable(KEY_SKIN)));
		richText.setLinkStyle(ThemeManager.resolveStyle(super.getTable(KEY_LINK_SKIN)));
		richText.setRichText(LabelWidget.textOf(super.getTable(KEY_TEXT)));
		richText.setLinkListener(new RichTextView.LinkClickListener() {
			public void onLinkClick(View view, String linkText, String url) {
				postEvent(getTable(KEY_ON_CLICK), linkText, url);
			}
		});
		richText.addToContainer();
		return richText.getContainer();
	}

	/** The value stored; a built rich text shows a changed text or skin. */
	@Override
	public void setTable(Object key, Object value) {
		setTableAndShow(key, value);
	}

	@Override
	public void showProperty(Object key, Object value) {
		// Nothing is shown before the view is built, and buildView reads the current values when
		// it runs.
		if (richText == null || !(key instanceof String)) {
			return;
		}
		// Interning lets the key be compared with the constants by ==.
		String name = ((String) key).intern();
		if (name == KEY_TEXT) {
			richText.setRichText(LabelWidget.textOf(value));
			richText.applyAppearance();
		} else if (name == KEY_SKIN) {
			richText.setStyle(ThemeManager.resolveStyle(value));
			richText.applyAppearance();
		} else if (name == KEY_LINK_SKIN) {
			richText.setLinkStyle(ThemeManager.resolveStyle(value));
			// A new link style only repaints, while a text or skin change also reapplies the
			// appearance.
			richText.invalidate();
		} else {
			super.showProperty(key, value);
		}
	}

	@Override
	public String getType() {
		return "RichText";
	}

	@Override
	public void cleanup() {
		if (richText != null) {
			richText.release();
		}
		richText = null;
		// Marking the view unbuilt makes the next getWidget build a new RichTextView.
		viewState = VIEW_NOT_BUILT;
		super.cleanup();
	}
}
