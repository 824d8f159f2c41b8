/*
 * Wraps one single-line, multi-line or auto-complete edit field in a LinearLayout and turns skin,
 * padding, input-mode and suggestion settings into Android view state. Setters mostly record
 * values in fields such as the skins, paddings, inputFlags and layout params, and a later refresh
 * applies them. That refresh is attachView on first use, or applyLayout, refreshState or
 * refreshAll, which call applyInputType, applyKeyListener and updateStyle. updateStyle builds a
 * focus-aware background and text colour list, then applyFocusState restyles the text for the
 * current focus. The two inner view classes call back into the outer instance through static
 * accessors on focus, attach and selection changes, and they scale focusedPadding from
 * normalPadding.
 */
package app.tables;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The chosen inner view implements Toggleable, so reset, setLevel, setEnabled2 and isEnabled2 here
 * simply forward to it through editWrapper.
 */
public class TextBox extends LinearLayout implements Toggleable {
	public static final String VIEW_TAG = "KonyTextView";

	/**
	 * Skins for the focused and unfocused states; decorateText, the text colours and
	 * applyFocusState read these, while the backgrounds are cached in the drawable fields below.
	 */
	private CellStyle focusedSkin = null;
	private CellStyle normalSkin = null;
	private Rect focusedPadding = null;
	private Rect normalPadding = null;
	/**
	 * A null focusedBackground makes updateStyle skip the state list and use normalBackground
	 * alone.
	 */
	private Drawable focusedBackground = null;
	private Drawable normalBackground = null;
	/**
	 * The edit view's own platform background, captured at construction and used as the fallback
	 * whenever a skin gives no drawable.
	 */
	private Drawable defaultBackground;
	/**
	 * Rebuilt on each updateStyle whenever a focused background exists.
	 */
	private StateListDrawable stateBackground;
	private ColorStateList textColors;

	private EditText editView = null;
	private Toggleable editWrapper;
	private LinearLayout.LayoutParams layoutParams = null;

	public static final int GRAVITY_TOP_START = Gravity.TOP | Gravity.LEFT;
	public static final int GRAVITY_TOP_CENTER = Gravity.TOP
			| Gravity.CENTER_HORIZONTAL;
	public static final int GRAVITY_TOP_END = Gravity.TOP | Gravity.RIGHT;
	public static final int GRAVITY_CENTER_VERTICAL_START = Gravity.LEFT
			| Gravity.CENTER_VERTICAL;
	public static final int GRAVITY_CENTER = Gravity.CENTER;
	public static final int GRAVITY_CENTER_VERTICAL_END = Gravity.CENTER_VERTICAL
			| Gravity.RIGHT;
	public static final int GRAVITY_BOTTOM_START = Gravity.BOTTOM | Gravity.LEFT;
	public static final int GRAVITY_BOTTOM_CENTER = Gravity.BOTTOM
			| Gravity.CENTER_HORIZONTAL;
	public static final int GRAVITY_BOTTOM_END = Gravity.BOTTOM | Gravity.RIGHT;

	/**
	 * Accumulated bits passed to setInputType; the low four bits, tested with 0xF, hold the input
	 * class that the password and key-listener code branch on.
	 */
	private int inputFlags = 0;
	private LinearLayout.LayoutParams inputLayoutParams;

	public static final int MODE_DEFAULT = 0;
	public static final int MODE_ALTERNATE = 1;
	public static final int MODE_SECURE = 2;

	public static final int ALIGN_START = 0;
	public static final int ALIGN_MIDDLE = 1;
	public static final int ALIGN_END = 2;

	public int mode = MODE_DEFAULT;

	private boolean isAutoComplete = false;
	private ArrayAdapter<String> suggestionAdapter;
	private ArrayList<String> suggestions;
	/**
	 * With the default of 1, the dropdown opens after the first typed character.
	 */
	private int suggestionThreshold = 1;

	/**
	 * Set by attachView so the edit view is added to this layout only once.
	 */
	public boolean isDirty = false;
	private boolean isMultiLineArea;
	public boolean isInteractive = true;

	private PropertyCallback eventListener;

	// state set matching a disabled view (negated android:state_enabled)
	private static final int[] DISABLED_STATE_SET = new int[] { -16842910 };

	public static final int ACTION_1 = 1;

	public static final int ACTION_2 = 2;

	public static final int ACTION_3 = 3;

	public static final int ACTION_4 = 4;

	public static final int ACTION_5 = 5;

	public static final int ACTION_6 = 6;

	public static final int ACTION_7 = 7;

	public static final int ACTION_8 = 8;

	public static final int ACTION_9 = 9;

	public static final int ACTION_10 = 10;

	public static final int ACTION_11 = 11;

	public static final int ACTION_12 = 12;

	private boolean acceptSign = false;
	private boolean acceptDecimal = false;
	/**
	 * Remembers the bit that setInputFlag last ORed in, so the next call can XOR exactly that bit
	 * back out before adding another.
	 */
	private int inputFlagMask = 0;
	/**
	 * Same bookkeeping as inputFlagMask, but for the bit chosen by setInputType cases 9 and 10.
	 */
	private int secondaryFlagMask = 0;
	/**
	 * Makes applyKeyListener pick the dialer listener instead of the digits listener.
	 */
	private boolean isPhoneMode = false;

	public static final int TYPE_SET_0 = 0;

	public static final int TYPE_SET_1 = 1;

	public static final int TYPE_SET_2 = 2;

	public static final int TYPE_SET_3 = 3;

	public static final int TYPE_SET_4 = 4;

	public static final int TYPE_SET_5 = 5;

	/**
	 * MODE_ALTERNATE builds the auto-complete view, and any other value builds the plain edit
	 * view. Both views implement Toggleable, so the cast into editWrapper holds for either.
	 */
	public TextBox(Context paramContext, int paramInt) {
		super(paramContext);
		if (TextBox.MODE_ALTERNATE == paramInt) {
			isAutoComplete = true;
			editView = new AutoCompleteBox(paramContext);
		} else {
			editView = new EditTextBox(paramContext);
		}
		this.editWrapper = (Toggleable) this.editView;
		this.layoutParams = new LinearLayout.LayoutParams(-2, -2);
		this.inputLayoutParams = new LinearLayout.LayoutParams(-2, -2);
		this.editView.setFocusableInTouchMode(true);
		// Read before the padding is zeroed, so the default drawable still reports its own padding
		// when updateStyle asks for it.
		this.defaultBackground = this.editView.getBackground();
		this.editView.setPadding(0, 0, 0, 0);
	}

	/**
	 * Does nothing for an empty table. Otherwise it copies the table's list into suggestions and
	 * either refills the existing adapter or creates one backed by suggestions, then binds it to
	 * the auto-complete view. The casts assume the view was built in MODE_ALTERNATE.
	 */
	public void setSuggestions(LuaTable luaTable) {
		String[] luaValues;
		if (!luaTable.list.isEmpty()) {
			int size = luaTable.list.size();
			luaValues = new String[size];
			for (int i = 0; i < size; i++) {
				luaValues[i] = (String) luaTable.list.elementAt(i);
			}
			if (luaValues.length > 0) {
				if (suggestions == null)
					suggestions = new ArrayList<String>();
				suggestions.clear();
				suggestions.addAll(Arrays.asList(luaValues));
			}
			// An empty temporary adapter is bound first, so the view is not attached to
			// suggestionAdapter while it is cleared and refilled; the refilled adapter is then
			// bound again.
			if (suggestionAdapter != null) {

				((AutoCompleteTextView) this.editView)
						.setAdapter(new ArrayAdapter<String>(
								KonyMain.getAppContext(),
								android.R.layout.simple_dropdown_item_1line,
								new ArrayList<String>()));
				suggestionAdapter.clear();
				for (int j = 0; j < luaValues.length; j++) {
					suggestionAdapter.add(luaValues[j]);
				}
				((AutoCompleteTextView) this.editView)
						.setAdapter(suggestionAdapter);
			} else {
				suggestionAdapter = new ArrayAdapter<String>(
						KonyMain.getAppContext(),
						android.R.layout.simple_dropdown_item_1line,
						suggestions);
				((AutoCompleteTextView) this.editView)
						.setThreshold(suggestionThreshold);
				((AutoCompleteTextView) this.editView)
						.setAdapter(suggestionAdapter);
			}
		}
	}

	/**
	 * Stores the values only; they reach the dropdown when refreshState next builds an adapter
	 * from suggestions.
	 */
	public void setSuggestionList(LuaTable luaTable) {
		String[] luaValues;
		if (!luaTable.list.isEmpty()) {
			int size = luaTable.list.size();
			luaValues = new String[size];
			for (int i = 0; i < size; i++) {
				luaValues[i] = (String) luaTable.list.elementAt(i);
			}
			if (luaValues.length > 0) {
				if (suggestions == null)
					suggestions = new ArrayList<String>();
				suggestions.clear();
				suggestions.addAll(Arrays.asList(luaValues));
			}
		}
	}

	public void setSuggestionThreshold(int paramInt) {
		this.suggestionThreshold = paramInt;
	}

	/**
	 * Stores the skin and builds its drawable. A disabled skin without a drawable falls back to
	 * the default background, and a null skin leaves no focused background.
	 */
	public void setFocusedSkin(CellStyle paramSkinStyle) {
		this.focusedSkin = paramSkinStyle;
		if (paramSkinStyle != null) {
			this.focusedBackground = paramSkinStyle.createDrawable(true);
			if ((this.focusedBackground == null)
					&& (paramSkinStyle.isDisabled()))
				this.focusedBackground = this.defaultBackground;
		} else {
			this.focusedBackground = null;
		}
	}

	/**
	 * Unlike the focused case, a null normal skin falls back to the default background, so the
	 * unfocused state always has the platform look.
	 */
	public void setNormalSkin(CellStyle paramSkinStyle) {
		this.normalSkin = paramSkinStyle;
		if (paramSkinStyle != null) {
			this.normalBackground = paramSkinStyle.createDrawable(true);
			if ((this.normalBackground == null)
					&& (paramSkinStyle.isDisabled()))
				this.normalBackground = this.defaultBackground;
		} else {
			this.normalBackground = this.defaultBackground;
		}
	}

	/**
	 * The array must hold at least four entries, since indices 0 to 3 are read. InsetsHelper
	 * receives the whole array together with this view's layout params.
	 */
	public void applyLayoutOffsets(int[] paramArrayOfInt) {
		int i = paramArrayOfInt[0];
		int j = paramArrayOfInt[1];
		int k = paramArrayOfInt[2];
		int m = paramArrayOfInt[3];
		InsetsHelper.applyInsets(paramArrayOfInt, this, this.layoutParams);
	}

	public void setPaddingArray(int[] paramArrayOfInt) {
		// The same insets fill both rects as separate objects, since setLevel later rewrites
		// focusedPadding from normalPadding.
		this.focusedPadding = new Rect();
		this.focusedPadding.left = paramArrayOfInt[0];
		this.focusedPadding.top = paramArrayOfInt[1];
		this.focusedPadding.right = paramArrayOfInt[2];
		this.focusedPadding.bottom = paramArrayOfInt[3];
		this.normalPadding = new Rect();
		this.normalPadding.left = paramArrayOfInt[0];
		this.normalPadding.top = paramArrayOfInt[1];
		this.normalPadding.right = paramArrayOfInt[2];
		this.normalPadding.bottom = paramArrayOfInt[3];
	}

	/**
	 * Decorates the text with the skin for the current focus. It falls back to the raw string when
	 * that skin is null or decorateText returns null.
	 */
	public void setText(String paramString) {
		CharSequence localObject1 = null;
		if (hasFocus()) {
			if (this.focusedSkin != null)
				localObject1= this.focusedSkin.decorateText(paramString);
		} else if (this.normalSkin != null) {
			localObject1 = this.normalSkin.decorateText(paramString);
		}
		if (localObject1 == null)
			localObject1 = paramString;
		this.editView.setText(localObject1);
		// Puts the caret after the last character of the new text.
		this.editView.setSelection(this.editView.getText().length());
	}

	public void setVisible(boolean paramBoolean) {
		// 0 is VISIBLE and 8 is GONE, so a hidden box takes no layout space.
		setVisibility(paramBoolean ? 0 : 8);
	}

	/**
	 * Sets both the inner view and this container, so neither stays visible on its own.
	 */
	public void setVisibility2(int paramInt) {
		this.editView.setVisibility(paramInt);
		setVisibility(paramInt);
	}

	public void setHintText(String paramString) {
		this.editView.setEllipsize(TextUtils.TruncateAt.END);
		this.editView.setHint(paramString);
	}

	/**
	 * Returns the selection as two entries, start then end.
	 */
	public int[] getSelection() {
		int[] arrayOfInt = new int[2];
		arrayOfInt[0] = this.editView.getSelectionStart();
		arrayOfInt[1] = this.editView.getSelectionEnd();
		return arrayOfInt;
	}

	public void setSelection(int paramInt1, int paramInt2) {
		this.editView.setSelection(paramInt1, paramInt2);
	}

	public void setHintColor(int paramInt) {
		this.editView.setHintTextColor(paramInt);
	}

	public void setWeight(float paramFloat) {
		// A zero width lets the weight alone share out the parent's free space.
		this.layoutParams.width = 0;
		this.layoutParams.weight = paramFloat;
	}

	public void setFillWidth(boolean paramBoolean) {
		// -1 is MATCH_PARENT and -2 is WRAP_CONTENT, applied to both the container and the inner
		// view.
		this.layoutParams.width = paramBoolean ? -1 : -2;
		this.inputLayoutParams.width = paramBoolean ? -1 : -2;
	}

	public void setFillHeight(boolean paramBoolean) {
		this.layoutParams.height = paramBoolean ? -1 : -2;
		this.inputLayoutParams.height = paramBoolean ? -1 : -2;
	}

	public void setGravity2(int paramInt) {
		this.layoutParams.gravity = paramInt;
		setGravity(paramInt);
	}

	/**
	 * Re-applies layout and state without adding the view again; attachView does the first attach.
	 */
	public void applyLayout() {
		setLayoutParams(this.layoutParams);
		refreshState();
	}

	public void attachView() {
		// Adding the same child twice would throw, because the view would already have a parent.
		if (this.isDirty)
			return;
		setLayoutParams(this.layoutParams);
		addView(this.editView, this.inputLayoutParams);
		refreshState();
		this.isDirty = true;
	}

	/**
	 * Applies the input type and key listener, and rebuilds the suggestion adapter from
	 * suggestions for auto-complete boxes. It restyles unless the edit view's parent is a
	 * FlexLayout whose inner view reports isEnabled2 false.
	 */
	public void refreshState() {
		applyInputType();
		applyKeyListener();
		if ((this.isAutoComplete) && (this.suggestions != null)) {
			this.suggestionAdapter = new ArrayAdapter<String>(
					KonyMain.getAppContext(),
					android.R.layout.simple_dropdown_item_1line,
					this.suggestions);
			((AutoCompleteTextView) this.editView)
					.setThreshold(this.suggestionThreshold);

			((AutoCompleteTextView) this.editView)
					.setAdapter(this.suggestionAdapter);
		}
		if ((!(this.getEditView().getParent() instanceof FlexLayout))
				|| (((Toggleable) this.editView).isEnabled2()))
			updateStyle();
	}

	public View getContainer() {
		return this;
	}

	public View getEditView() {
		return this.editView;
	}

	/**
	 * Sets bit 1 in inputFlags so the password logic treats the field as text class, and pins the
	 * view to one vertically centred line.
	 */
	public void setSingleLine() {
		this.editView
				.setTransformationMethod(SingleLineTransformationMethod
						.getInstance());
		this.inputFlags |= 1;
		this.editView.setLines(1);
		this.editView.setMaxLines(1);
		this.editView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	}

	/**
	 * The flag makes setInputMode add the multi-line input flag and makes getHeightValue read
	 * TextAreaHeight.
	 */
	public void setMultiLine() {
		this.isMultiLineArea = true;
		this.editView.setMinLines(4);
		this.editView.setGravity(Gravity.TOP | Gravity.LEFT);
	}

	/**
	 * Masking with both 0x80 and 0x10 set first clears that pair. For text class the flags are
	 * rewritten; other classes get a password transformation instead. For example, flags 1 with
	 * true become 129, and 129 with false become 1.
	 */
	public void setPasswordMode(boolean paramBoolean) {
		if ((paramBoolean) && ((0x90 & this.inputFlags) == 144))
			this.inputFlags ^= 0x90;
		if ((0xF & this.inputFlags) == 1) {
			if (paramBoolean) {
				if ((0x80 & this.inputFlags) == 0)
					this.inputFlags = 129;
			} else if ((0x80 & this.inputFlags) != 0) {
				// Masking assigns 129 and unmasking assigns plain text (1), so when the class is
				// text any other flags are dropped.
				this.inputFlags = 1;
			}
		} else if (paramBoolean)
			this.editView
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
		else {
			this.editView.setTransformationMethod(null);
		}
		applyInputType();
		applyKeyListener();
	}

	/**
	 * Case 0 masks like setPasswordMode(true), while cases 1 and 2 replace every flag with 3 or 1.
	 * Other values leave the flags unchanged.
	 */
	public void setInputMode(int paramInt) {
		switch (paramInt) {
		case 0:
			if ((0x90 & this.inputFlags) == 144)
				this.inputFlags ^= 0x90;
			if ((0xF & this.inputFlags) == 1) {
				this.inputFlags = 129;
			} else
				this.editView
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			break;
		case 1:
			this.inputFlags =  3;
			break;
		case 2:
			this.inputFlags =  1;
		}

		// Example: a multi-line box in mode 2 ends with 1 | 0x20000 = 131073.
		if (this.isMultiLineArea)
			this.inputFlags |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		applyInputType();
		applyKeyListener();
	}

	public void setMinLines(int paramInt) {
		this.editView.setMinLines(paramInt);
	}

	/**
	 * Negative lengths are ignored. The new filter replaces any earlier filters, and text already
	 * longer is cut, so a limit of 3 turns "hello" into "hel".
	 */
	public void setMaxLength(int paramInt) {
		if (paramInt < 0)
			return;
		this.editView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				paramInt) });
		String str = getText();
		if (paramInt < str.length())
			this.editView.setText(str.substring(0, paramInt));
	}

	public String getText() {
		return this.editView.getText().toString();
	}

	/**
	 * Clearing each callback releases the drawable's reference to the view before the field is
	 * dropped.
	 */
	public void clearBackgrounds() {
		if (this.defaultBackground != null) {
			this.defaultBackground.setCallback(null);
		}
		this.defaultBackground = null;
		if (this.stateBackground != null) {
			this.stateBackground.setCallback(null);
		}
		this.stateBackground = null;
		if (this.normalBackground != null) {
			this.normalBackground.setCallback(null);
		}
		this.normalBackground = null;
		if (this.focusedBackground != null) {
			this.focusedBackground.setCallback(null);
		}
		this.focusedBackground = null;
		this.editView.setBackgroundDrawable(null);
	}

	/**
	 * Focusable in touch mode is restored only when enabling; the constructor set it originally.
	 */
	public void setEnabledState(boolean paramBoolean) {
		this.editView.setEnabled(paramBoolean);
		this.editView.setFocusable(paramBoolean);
		if (paramBoolean)
			this.editView.setFocusableInTouchMode(paramBoolean);
	}

	public void setEventListener(PropertyCallback listener) {
		this.eventListener = listener;
	}

	/**
	 * Padding comes from focusedPadding if set, otherwise from the default background, and it is
	 * applied only when such padding exists. SkinDrawables take it as an offset, while bitmap
	 * backgrounds pad the view directly.
	 */
	public void updateStyle() {
		Rect rect = new Rect();
	    boolean flag = true;
		if(focusedPadding != null){
			rect = focusedPadding;
		} else {
			flag = defaultBackground.getPadding(rect);
		}
	    if(flag){
			if(normalBackground instanceof SkinDrawable){
				((SkinDrawable)normalBackground).setPaddingOffset(rect);
			} else
			if(normalBackground instanceof BitmapDrawable){
				editView.setPadding(rect.left, rect.top, rect.right, rect.bottom);
			}
			if(focusedBackground instanceof SkinDrawable){
				((SkinDrawable)focusedBackground).setPaddingOffset(rect);
			} else 
			if(focusedBackground instanceof BitmapDrawable){
				editView.setPadding(rect.left, rect.top, rect.right, rect.bottom);
			}
		}
	    // When both states use the default background, no state list is needed, so the
	    // single-drawable branch below handles it.
	    if(normalBackground == defaultBackground && focusedBackground == defaultBackground)
	    	focusedBackground = null;
	    if(focusedBackground != null){
	    	// A StateListDrawable uses the first matching entry, so focus wins over the enabled
	    	// and disabled entries. A constant size keeps the view from re-measuring when the
	    	// state changes.
	    	stateBackground = new StateListDrawable();
	    	stateBackground.addState(FOCUSED_STATE_SET, focusedBackground);
	    	stateBackground.addState(DISABLED_STATE_SET, normalBackground);
	    	stateBackground.addState(ENABLED_STATE_SET, normalBackground);
	    	((DrawableContainer.DrawableContainerState) stateBackground.getConstantState()).setConstantSize(true);
	    	editView.setBackgroundDrawable(stateBackground);
	    } else {
	    	// Clearing first makes the next call take effect even when normalBackground is already
	    	// the current background.
	    	editView.setBackgroundDrawable(null);
	    	editView.setBackgroundDrawable(normalBackground);
	    	// The default background's own padding is replaced by the computed rect.
	    	if(normalBackground == defaultBackground){
	    		editView.setPadding(rect.left, rect.top, rect.right, rect.bottom);
	    	}
	    }
	    int ai[][] = 
	        {
	            FOCUSED_STATE_SET, DISABLED_STATE_SET, ENABLED_STATE_SET
	        };
	    // Colours follow the same state order as the array above. For example, with no focused
	    // skin and a normal skin colour c, all three entries are c, and with no skins at all they
	    // are black.
	    int ai1[] = {
	    	(focusedSkin != null ? focusedSkin.getTextColor() : (normalSkin != null ? normalSkin.getTextColor() : Color.BLACK)),
	    	(normalSkin != null ? normalSkin.getTextColor() : Color.BLACK), 
	    	(normalSkin != null ? normalSkin.getTextColor() : Color.BLACK)
	    };
	    textColors = new ColorStateList(ai, ai1);
	    editView.setTextColor(textColors);
	    // Must run after the colours are set, since it applies the skin text style for the current
	    // focus.
	    applyFocusState();
	}

	/**
	 * Styles the text with the skin for the current focus, or the default text style when that
	 * skin is null. In each branch the underline argument is true if either skin is underlined.
	 */
	private void applyFocusState() {
		this.isInteractive = true;
		if (this.editView.isFocused()) {
			if (this.focusedSkin != null) {
				if ((this.normalSkin != null) && (this.normalSkin.isUnderline()))
					this.focusedSkin.applyStyleConditional(this.editView, true);
				else
					this.focusedSkin.applyStyleConditional(this.editView,
							this.focusedSkin.isUnderline());
			} else if ((this.normalSkin != null) && (this.normalSkin.isUnderline()))
				CellStyle.applyDefaultTextConditional(this.editView, false, true);
			else
				CellStyle.applyDefaultTextConditional(this.editView, false, false);
		} else if (this.normalSkin != null) {
			if ((this.focusedSkin != null) && (this.focusedSkin.isUnderline()))
				this.normalSkin.applyStyleConditional(this.editView, true);
			else
				this.normalSkin.applyStyleConditional(this.editView,
						this.normalSkin.isUnderline());
		} else if ((this.focusedSkin != null) && (this.focusedSkin.isUnderline()))
			CellStyle.applyDefaultTextConditional(this.editView, false, true);
		else
			CellStyle.applyDefaultTextConditional(this.editView, false, false);
	}

	/**
	 * Cases 1 to 3 swap one option bit: for example, flags 1 with case 1 become 8193, then case 2
	 * XORs out 8192 and ORs in 16384, giving 16385. Case 0 and unknown values remove the tracked
	 * bit.
	 */
	public void setInputFlag(int paramInt) {
		switch (paramInt) {
		case 1:
			inputFlags ^= inputFlagMask;
			inputFlagMask = 8192;
			inputFlags |= inputFlagMask;
			break;
		case 2:
			inputFlags ^= inputFlagMask;
			inputFlagMask = 16384;
			inputFlags |= inputFlagMask;
			break;
		case 3:
			inputFlags ^= inputFlagMask;
			inputFlagMask = 4096;
			inputFlags |= inputFlagMask;
			break;
		case 4:
			// Adds 144 without touching inputFlagMask, so a later swap does not remove it.
			inputFlags |= 144;
			break;
		case 0:
		default:
			inputFlags ^= inputFlagMask;
			inputFlagMask = 0;
		}
		applyInputType();
	}

	/**
	 * Each call clears phone mode and the sign and decimal flags before one case sets them again.
	 * Cases 0 to 9 and 12 leave mode unchanged.
	 */
	public void setInputType(int paramInt) {
		this.isPhoneMode = false;
		this.acceptSign = false;
		this.acceptDecimal = false;
		switch (paramInt) {
		case 5:
			this.acceptSign = true;
			break;
		case 6:
			this.acceptDecimal = true;
			break;
		case 7:
			this.acceptSign = true;
			this.acceptDecimal = true;
			break;
		case 8:
			this.acceptSign = false;
			this.acceptDecimal = false;
			break;
		case 9:
			// Swaps the secondary bit the same way setInputFlag swaps its bit, for example 1
			// becoming 33.
			inputFlags ^= secondaryFlagMask;
			secondaryFlagMask = 32;
			inputFlags |= secondaryFlagMask;
			break;
		case 10:
		{
			inputFlags ^= secondaryFlagMask;
			secondaryFlagMask = 16;
			inputFlags |= secondaryFlagMask;
		}
		case 11:
			// Mode 11 makes applyInputType switch to the numeric password field.
			this.mode = paramInt;
			break;
		case 12:
			this.isPhoneMode = true;
			break;
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		default:
			// Removes the secondary bit that case 9 or 10 added.
			inputFlags ^= secondaryFlagMask;
			secondaryFlagMask = 0;
		}
		applyInputType();
		applyKeyListener();
	}
	
	/**
	 * Requests focus now and shows the keyboard later on the view's message queue, after the focus
	 * change has been processed.
	 */
	public void requestKeyboard() {
		this.editView.requestFocus();
		class ShowKeyboardRunnable implements Runnable {
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager)
						KonyMain.getAppContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				// If showSoftInput returns false, a forced toggle is used instead.
				if (!inputMethodManager.showSoftInput(TextBox.getEditText(TextBox.this),
						InputMethodManager.SHOW_FORCED)) {
					inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
							0);
				}
			}
		}
		this.editView.post(new ShowKeyboardRunnable());
	}

	public void addTextWatcher(TextWatcher paramTextWatcher) {
		this.editView.addTextChangedListener(paramTextWatcher);
	}

	public void setOnEditorAction(TextView.OnEditorActionListener paramOnEditorActionListener) {
		this.editView.setOnEditorActionListener(paramOnEditorActionListener);
	}

	@Override
	public void setOnFocusChangeListener(View.OnFocusChangeListener paramOnFocusChangeListener) {
		this.editView.setOnFocusChangeListener(paramOnFocusChangeListener);
	}

	public void removeTextWatcher(TextWatcher paramTextWatcher) {
		this.editView.removeTextChangedListener(paramTextWatcher);
	}

	public View getEditWidget() {
		return this.editView;
	}

	/**
	 * Rebuilds both background drawables from the stored skins before restyling, so skin changes
	 * made in place are picked up.
	 */
	public void refreshAll() {
		setNormalSkin(this.normalSkin);
		setFocusedSkin(this.focusedSkin);
		updateStyle();
	}

	public void setTextGravity(int paramInt) {
		this.editView.setGravity(paramInt);
	}

	/**
	 * These set only the inner view's params, which take effect when attachView adds the view.
	 */
	public void setLayoutHeight( int paramInt) {
		this.inputLayoutParams.height = paramInt;
	}

	public void setLayoutWidth( int paramInt) {
		this.inputLayoutParams.width = paramInt;
	}

	/**
	 * Uses input type 2 with a password transformation, and ignores inputFlags while mode is 11.
	 */
	private void applyPasswordMode() {
		this.editView.setInputType( 2);
		this.editView
				.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
	}

	private void applyInputType() {
		// mode 11 forces a numeric password field
		if (mode == ACTION_11)
			applyPasswordMode();
		else {
			this.editView.setInputType(inputFlags);
		}
	}

	/**
	 * On SDK 16 and up, a null label marks the view as not important for accessibility and keeps
	 * its description. Below 16, a null label clears the description to an empty string.
	 */
	public void setAccessibilityLabel(String paramString) {
		if (paramString != null) {
			this.editView.setContentDescription(paramString);
			if (KonyMain.sdkVersion >= 16)
				this.editView
						.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		} else if (KonyMain.sdkVersion >= 16) {
			this.editView
					.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		} else {
			this.editView.setContentDescription("");
		}
	}

	/**
	 * Enabling acts only when the no-suggestions bit 0x80000 is set; it clears that bit and the
	 * 0x90 pair. Disabling sets 144 unless 0x80 is already present, then adds the no-suggestions
	 * bit.
	 */
	public void setSuggestionsEnabled(boolean paramBoolean) {
		if (paramBoolean) {
			if ((0x80000 & this.inputFlags) == 0)
				return;
			this.inputFlags ^= 0x80000;
			if ((0x90 & this.inputFlags) == 144)
				this.inputFlags ^= 0x90;
		} else {
			if ((0x80 & this.inputFlags) != 128)
				this.inputFlags |= 144;
			if ((0x80000 & this.inputFlags) != 0)
				return;
			this.inputFlags |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		}
		applyInputType();
	}

	/**
	 * Maps 0 to 5 onto Done, Go, Next, Search, Send and Previous. Previous needs SDK 11, and other
	 * values leave the IME options as they are.
	 */
	public void setImeAction( int paramInt) {
		if (paramInt == 0) {
			this.editView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		} else if (paramInt == 1) {
			this.editView.setImeOptions(EditorInfo.IME_ACTION_GO);
		} else if (paramInt == 2) {
			this.editView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		} else if (paramInt == 3) {
			this.editView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		} else if (paramInt == 4) {
			this.editView.setImeOptions(EditorInfo.IME_ACTION_SEND);
		} else if ((KonyMain.sdkVersion >= 11)
				&& (paramInt == 5))
			this.editView.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
	}

	public void setCursorVisible(boolean paramBoolean) {
		this.editView.setCursorVisible(paramBoolean);
	}

	/**
	 * Acts only when the input class is 3. Phone mode gets a dialer listener; otherwise digits are
	 * accepted, with sign and decimal as chosen by setInputType.
	 */
	public void applyKeyListener() {
		if (3 == (0xF & this.inputFlags)) {
			if (isPhoneMode) {
				class PhoneKeyListener extends DialerKeyListener {
					/**
					 * Reporting 3 keeps the input type the view takes from this listener at class
					 * 3.
					 */
					public int getInputType() {
						return 3;
					}
				}
				this.editView.setKeyListener(new PhoneKeyListener());
			} else {
				class DigitsInputListener extends DigitsKeyListener {
					public DigitsInputListener(boolean paramBoolean1,
							boolean paramBoolean2) {
						super(paramBoolean1, paramBoolean2);
					}

					public int getInputType() {
						return 3;
					}
				}
				this.editView.setKeyListener(new DigitsInputListener(
						this.acceptSign, this.acceptDecimal));
			}
		}
	}

	public void reset() {
		this.editWrapper.reset();
	}

	public void setLevel(int paramInt) {
		this.editWrapper.setLevel(paramInt);
	}

	public void setEnabled2(boolean paramBoolean) {
		this.editWrapper.setEnabled2(paramBoolean);
	}

	public boolean isEnabled2() {
		return this.editWrapper.isEnabled2();
	}

	/**
	 * Static accessors that let the inner classes and posted runnables reach the outer instance's
	 * private state.
	 */
	public static void refreshFocusTint(TextBox paramTextBox) {
		paramTextBox.applyFocusState();
	}

	public static EditText getEditText(TextBox paramTextBox) {
		return paramTextBox.editView;
	}

	public static void refreshInputType(TextBox paramTextBox) {
		paramTextBox.applyInputType();
	}

	public static boolean isMultiLine(TextBox paramTextBox) {
		return paramTextBox.isMultiLineArea;
	}

	public static PropertyCallback getEventListener(TextBox paramTextBox) {
		return paramTextBox.eventListener;
	}

	public static Rect getNormalPadding(TextBox paramTextBox) {
		return paramTextBox.normalPadding;
	}

	public static Rect getFocusedPadding(TextBox paramTextBox) {
		return paramTextBox.focusedPadding;
	}
	
	/**
	 * Auto-complete variant used in MODE_ALTERNATE; it mirrors EditTextBox without the attach,
	 * touch and selection hooks.
	 */
	public class AutoCompleteBox extends AutoCompleteTextView implements
			Measurable2, Toggleable {
		private boolean autoScale = false;
		private int textScalePercent;

		public AutoCompleteBox(Context paramContext) {
			super(paramContext);
		}

		@Override
		public void setTypeface(Typeface paramTypeface, int paramInt) {
			// Applies the typeface, then fakes any requested bold or italic the typeface lacks. A
			// style of 0 or less clears both fakes.
			if (paramInt > 0) {
				setTypeface(paramTypeface);
				// Example: requested style 3 on a bold typeface (style 1) gives 3 & ~1 = 2, so
				// only the italic skew is faked.
				int i = paramInt
						& ~(paramTypeface != null ? paramTypeface.getStyle()
								: 0);
				getPaint().setFakeBoldText((i & 1) != 0);
				getPaint().setTextSkewX((i & 2) != 0 ? -0.25F : 0.0F);
			} else {
				getPaint().setFakeBoldText(false);
				getPaint().setTextSkewX(0.0F);
				setTypeface(paramTypeface);
			}
		}

		/**
		 * Every drawable-state change, including focus, re-runs applyFocusState so the text style
		 * matches the new state.
		 */
		@Override
		public void drawableStateChanged() {
			super.drawableStateChanged();
			TextBox.refreshFocusTint(TextBox.this);
		}

		public long getWidthValue() {
			return ConfigReader.getLong("TextAreaWidth");
		}

		/**
		 * Multi-line boxes read the text-area height key, and single-line boxes read the text-box
		 * key.
		 */
		public long getHeightValue() {
			if (TextBox.isMultiLine(TextBox.this))
				return ConfigReader.getLong("TextAreaHeight");
			return ConfigReader.getLong("TextBoxHeight");
		}

		/**
		 * Only stores the flag, which refreshState reads to decide whether to restyle.
		 */
		public void setEnabled2(boolean autoScale) {
			this.autoScale = autoScale;
		}

		public boolean isEnabled2() {
			return this.autoScale;
		}

		/**
		 * Stores the percent and scales focusedPadding from normalPadding with integer division,
		 * then restyles. For example, 10 at 150 gives 15, and 7 at 50 gives 3. setPaddingArray
		 * creates both rects together, so focusedPadding is set whenever normalPadding is.
		 */
		public void setLevel(int scalePercent) {
			textScalePercent = scalePercent;
			if(TextBox.getNormalPadding(TextBox.this) != null){
				int left = TextBox.getNormalPadding(TextBox.this).left;
				int top = TextBox.getNormalPadding(TextBox.this).top;
				int right = TextBox.getNormalPadding(TextBox.this).right;
				int bottom = TextBox.getNormalPadding(TextBox.this).bottom;
				TextBox.getFocusedPadding(TextBox.this).left = left * scalePercent
						/ 100;
				TextBox.getFocusedPadding(TextBox.this).top = top * scalePercent
						/ 100;
				TextBox.getFocusedPadding(TextBox.this).right = right * scalePercent
						/ 100;
				TextBox.getFocusedPadding(TextBox.this).bottom = bottom * scalePercent
						/ 100;
			}
			TextBox.this.updateStyle();
		}

		/**
		 * Re-applies the last stored percent, rebuilding focusedPadding from normalPadding.
		 */
		public void reset() {
			setLevel(textScalePercent);
		}
	}
	
	/**
	 * Plain edit variant. Beyond the shared typeface, scaling and size hooks, it manages its key
	 * listener across attach and detach, reopens the keyboard on touch and reports selection
	 * changes.
	 */
	public class EditTextBox extends EditText implements Measurable2,
			Toggleable {
		private boolean autoScale = false;
		private int textScalePercent;

		public EditTextBox(Context paramContext) {
			super(paramContext);
		}

		@Override
		public void setTypeface(Typeface paramTypeface, int paramInt) {
			if (paramInt > 0) {
				setTypeface(paramTypeface);
				int i = paramInt
						& ~(paramTypeface != null ? paramTypeface.getStyle()
								: 0);
				getPaint().setFakeBoldText((i & 1) != 0);
				getPaint().setTextSkewX((i & 2) != 0 ? -0.25F : 0.0F);
			} else {
				getPaint().setFakeBoldText(false);
				getPaint().setTextSkewX(0.0F);
				setTypeface(paramTypeface);
			}
		}

		@Override
		public void drawableStateChanged() {
			super.drawableStateChanged();
			TextBox.refreshFocusTint(TextBox.this);
		}

		/**
		 * The key listener is dropped on detach, so onAttachedToWindow has to rebuild it.
		 */
		@Override
		public void onDetachedFromWindow() {
			TextBox.getEditText(TextBox.this).setKeyListener(null);
			super.onDetachedFromWindow();
		}

		/**
		 * Restores the input type and the numeric listener that the detach cleared, after the
		 * superclass attach.
		 */
		@Override
		public void onAttachedToWindow() {
			super.onAttachedToWindow();
			TextBox.refreshInputType(TextBox.this);
			TextBox.this.applyKeyListener();
		}

		/**
		 * A disabled view returns false and does not handle the touch.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent paramMotionEvent) {
			if (!isEnabled())
				return false;
			boolean isRelevantEvent = super.onTouchEvent(paramMotionEvent);
			// Action 1 is ACTION_UP; the keyboard is shown only when the touch ends and the view
			// kept focus.
			if ((paramMotionEvent.getAction() == 1)
					&& (isFocused())) {
				class FocusKeyboardRunnable implements Runnable {
					public void run() {
						InputMethodManager inputMethodManager = (InputMethodManager) KonyMain
								.getAppContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						// If no view is active in the input method manager, focus is dropped. The
						// forced toggle then runs only when showing fails and the view still has
						// focus.
						if (!inputMethodManager.isActive())
							TextBox.getEditText(TextBox.this).clearFocus();
						if(!inputMethodManager.showSoftInput(TextBox.getEditText(TextBox.this), InputMethodManager.SHOW_FORCED) && (TextBox.getEditText(TextBox.this) != null) && TextBox.getEditText(TextBox.this).hasFocus()) {
							inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
						}
					}
				}
				post(new FocusKeyboardRunnable());
			}
			return isRelevantEvent;
		}

		public long getWidthValue() {
			return ConfigReader.getLong("TextAreaWidth");
		}

		public long getHeightValue() {
			if (TextBox.isMultiLine(TextBox.this))
				return ConfigReader.getLong("TextAreaHeight");
			return ConfigReader.getLong("TextBoxHeight");
		}

		/**
		 * Reports the new start and then the end to the listener, if one is set.
		 */
		@Override
		public void onSelectionChanged(int selStart, int selEnd) {
			super.onSelectionChanged(selStart, selEnd);
			if (TextBox.getEventListener(TextBox.this) != null) {
				TextBox.getEventListener(TextBox.this).onPropertySet(
						PropertyNames.SELECTION_START,selStart);
				TextBox.getEventListener(TextBox.this).onPropertySet(
						PropertyNames.SELECTION_END,selEnd);
			}
		}

		public void setEnabled2(boolean autoScale) {
			this.autoScale = autoScale;
		}

		public boolean isEnabled2() {
			return this.autoScale;
		}

		/**
		 * Same scaling as AutoCompleteBox.setLevel, for example a padding of 20 at 50 percent
		 * becoming 10.
		 */
		public void setLevel(int scalePercent) {
			textScalePercent = scalePercent;
			if(TextBox.getNormalPadding(TextBox.this) != null){
				int left = TextBox.getNormalPadding(TextBox.this).left;
				int top = TextBox.getNormalPadding(TextBox.this).top;
				int right = TextBox.getNormalPadding(TextBox.this).right;
				int bottom = TextBox.getNormalPadding(TextBox.this).bottom;
				TextBox.getFocusedPadding(TextBox.this).left = left * scalePercent
						/ 100;
				TextBox.getFocusedPadding(TextBox.this).top = top * scalePercent
						/ 100;
				TextBox.getFocusedPadding(TextBox.this).right = right * scalePercent
						/ 100;
				TextBox.getFocusedPadding(TextBox.this).bottom = bottom * scalePercent
						/ 100;
			}
			TextBox.this.updateStyle();
		}

		/**
		 * Re-applies the last stored percent.
		 */
		public void reset() {
			setLevel(textScalePercent);
		}
	}
}
