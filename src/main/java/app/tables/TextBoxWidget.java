/*
 * Builds one TextBox for both widget types, single-line or multi-line by the area flag, and keeps
 * it in step with the script's table in both directions. buildView applies the skins, input
 * settings, hint, text and length, then attaches the listeners. showProperty applies later script
 * changes to the built view. The settingText flag separates the script's text from the user's:
 * showText raises it around setText, and the watcher ignores changes made while it is up. So only
 * the user's edits update text and run onTextChange.
 */
package app.tables;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

/**
 * The text box and text area widgets (the library's TextBox and TextArea): the view is a TextBox,
 * single-line or multi-line, showing "text", or the hint "placeholder", in the style of "skin" and,
 * while focused, of "focusSkin". What the user types becomes "text" and runs "onTextChange"; the
 * keyboard's action (done, go, Enter…) runs "onDone"; each with the widget, through the UI handler.
 * The keyboard and what the field takes come from the values of the TEXTBOX_ and TEXTAREA_
 * constants: textInputMode ("N" digits, "A" any), keyBoardStyle, autoCapitalize,
 * keyboardActionButton, secureTextEntry and maxTextLength.
 */
public class TextBoxWidget extends LuaWidget {

	public static final String KEY_TEXT = "text";
	public static final String KEY_PLACEHOLDER = "placeholder";
	public static final String KEY_INPUT_MODE = "textInputMode";
	public static final String KEY_KEYBOARD_STYLE = "keyBoardStyle";
	public static final String KEY_AUTO_CAPITALIZE = "autoCapitalize";
	public static final String KEY_ACTION_BUTTON = "keyboardActionButton";
	public static final String KEY_SECURE = "secureTextEntry";
	public static final String KEY_MAX_LENGTH = "maxTextLength";
	public static final String KEY_ON_DONE = "onDone";
	public static final String KEY_ON_TEXT_CHANGE = "onTextChange";
	/** The textInputMode of digits only (TEXTBOX_INPUT_MODE_NUMERIC); any other value takes any text. */
	public static final String INPUT_MODE_NUMERIC = "N";

	/** True for the text area (multi-line). */
	private final boolean area;
	/** The widget's view, built by getWidget. */
	private transient TextBox textBox;
	/** Set while the script's text is put into the view, which is no change of the user's. */
	private transient boolean settingText;

	/** A text box (area false) or text area of the constructor's one table. */
	public TextBoxWidget(LuaTable main, boolean area) {
		super(main, null);
		this.area = area;
	}

	/** A text box or text area of the constructor's main, layout and platform tables. */
	public TextBoxWidget(LuaTable main, LuaTable layoutTable, LuaTable platform, boolean area) {
		super(main, layoutTable, platform);
		this.area = area;
	}

	@Override
	protected View buildView(Context context) {
		textBox = new TextBox(context, TextBox.MODE_DEFAULT);
		textBox.setNormalSkin(ThemeManager.resolveStyle(super.getTable(KEY_SKIN)));
		textBox.setFocusedSkin(ThemeManager.resolveStyle(super.getTable(KEY_FOCUS_SKIN)));
		if (area) {
			textBox.setMultiLine();
		} else {
			textBox.setSingleLine();
		}
		textBox.setFillWidth(true);
		applyInput();
		textBox.setHintText(LabelWidget.textOf(super.getTable(KEY_PLACEHOLDER)));
		showText(super.getTable(KEY_TEXT));
		// number gives -1 for a missing maxTextLength, and that value is passed to setMaxLength as
		// it is.
		textBox.setMaxLength(number(super.getTable(KEY_MAX_LENGTH)));
		textBox.addTextWatcher(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				if (!settingText) {
					// The super setter stores the text without this class's setTable, which would
					// send it back to the view through setTableAndShow.
					TextBoxWidget.super.setTable(KEY_TEXT, s.toString());
					postEvent(getTable(KEY_ON_TEXT_CHANGE));
				}
			}
		});
		textBox.setOnEditorAction(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A hardware Enter key gives both a down and an up event, so onDone runs on the
				// down event, or once when the keyboard sends no event; returning false lets the
				// view's default handling go on.
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
					postEvent(getTable(KEY_ON_DONE));
				}
				return false;
			}
		});
		textBox.setEventListener(new PropertyCallback() {
			public void onPropertySet(String key, Object val) {
				// The view reports Integer values, and they are stored as Double, the number type
				// that number reads back.
				TextBoxWidget.super.setTable(key, Double.valueOf(((Integer) val).doubleValue()));
			}
		});
		textBox.attachView();
		return textBox.getContainer();
	}

	/**
	 * Gives the view its input type: the mode first (TextBox.setInputMode: 1 digits, 2 text, as
	 * TextFieldLayout's MODE_NUMBER and MODE_TEXT), then the keyboard style, the capitalization,
	 * the action button and last the secure entry, each as TextBox maps it.
	 */
	private void applyInput() {
		// "N" gives 1, and anything else, including nil, gives 2.
		textBox.setInputMode(INPUT_MODE_NUMERIC.equals(super.getTable(KEY_INPUT_MODE)) ? 1 : 2);
		int style = number(super.getTable(KEY_KEYBOARD_STYLE));
		// A missing or non-numeric setting gives -1 and leaves the view's default in place, while
		// 0 is applied.
		if (style >= 0) {
			textBox.setInputType(style);
		}
		int capitalize = number(super.getTable(KEY_AUTO_CAPITALIZE));
		if (capitalize >= 0) {
			textBox.setInputFlag(capitalize);
		}
		int action = number(super.getTable(KEY_ACTION_BUTTON));
		if (action >= 0) {
			textBox.setImeAction(action);
		}
		// Only Boolean.TRUE turns on password mode here; this step never turns it off.
		if (Boolean.TRUE.equals(super.getTable(KEY_SECURE))) {
			textBox.setPasswordMode(true);
		}
	}

	private void showText(Object value) {
		settingText = true;
		try {
			textBox.setText(LabelWidget.textOf(value));
		} finally {
			settingText = false;
		}
	}

	/** A whole number of the value, -1 when it is none. */
	static int number(Object value) {
		Object number = CommonUtil.coerceValue(value, CommonUtil.TYPE_NUMBER);
		// A coerced value that is not a Double, including null, gives -1, and 3.9 gives 3.
		return number instanceof Double ? ((Double) number).intValue() : -1;
	}

	/** The text box's view, null until it is built. */
	public TextBox getTextBox() {
		return textBox;
	}

	/** The value stored; a built text box shows a changed text, hint, skin or input type. */
	@Override
	public void setTable(Object key, Object value) {
		setTableAndShow(key, value);
	}

	@Override
	public void showProperty(Object key, Object value) {
		if (textBox == null || !(key instanceof String)) {
			return;
		}
		String name = ((String) key).intern();
		if (name == KEY_TEXT) {
			showText(value);
		} else if (name == KEY_PLACEHOLDER) {
			textBox.setHintText(LabelWidget.textOf(value));
		} else if (name == KEY_MAX_LENGTH) {
			textBox.setMaxLength(number(value));
		} else if (name == KEY_SKIN || name == KEY_FOCUS_SKIN) {
			if (name == KEY_SKIN) {
				textBox.setNormalSkin(ThemeManager.resolveStyle(value));
			} else {
				textBox.setFocusedSkin(ThemeManager.resolveStyle(value));
			}
			textBox.updateStyle();
		} else if (name == KEY_INPUT_MODE) {
			textBox.setInputMode(INPUT_MODE_NUMERIC.equals(value) ? 1 : 2);
		} else if (name == KEY_KEYBOARD_STYLE) {
			// Here a cleared keyboard style or capitalization is applied as 0 instead of being
			// skipped, while the action button receives number's -1 as it is.
			textBox.setInputType(Math.max(number(value), 0));
		} else if (name == KEY_AUTO_CAPITALIZE) {
			textBox.setInputFlag(Math.max(number(value), 0));
		} else if (name == KEY_ACTION_BUTTON) {
			textBox.setImeAction(number(value));
		} else if (name == KEY_SECURE) {
			// Any value other than Boolean.TRUE turns password mode off.
			textBox.setPasswordMode(Boolean.TRUE.equals(value));
		} else {
			super.showProperty(key, value);
		}
	}

	@Override
	public String getType() {
		return area ? "TextArea" : "TextBox";
	}

	@Override
	public void cleanup() {
		if (textBox != null) {
			textBox.clearBackgrounds();
		}
		textBox = null;
		// VIEW_NOT_BUILT lets the next getWidget build a new TextBox.
		viewState = VIEW_NOT_BUILT;
		super.cleanup();
	}
}
