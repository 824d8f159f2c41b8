/*
 * Wraps one text editor, either auto-completing or plain as chosen at construction, in a linear
 * layout and configures it from table-cell settings. Setters store layout params, input-type
 * flags, styles, padding and suggestions. buildView then installs the layout params, adds the
 * editor, applies the gathered input type and key listener, attaches the suggestion adapter and
 * builds the backgrounds, and it does this only once. A focus style and a normal style drive a
 * state-list background, a color state list and the text decoration, and the editor subclasses
 * re-run that decoration whenever their drawable state changes, so focus changes restyle the text.
 */
package app.tables;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.Gravity;
import android.view.View;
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

public class TextFieldLayout extends LinearLayout
{
	/*---------------------------------------------
	* Member variables
	*----------------------------------------------*/
	public static final String TAG = "KonyTextView";
	/**
	 * Style used while the editor has focus; normalStyle below is used otherwise, and both feed
	 * setText, updateBackground and applyFocusStyle.
	 */
	private CellStyle focusStyle = null;
	private CellStyle normalStyle = null;
	/**
	 * Explicit padding set by setPaddingRect; when null, updateBackground takes padding from
	 * defaultBackground instead.
	 */
	private Rect paddingRect = null;
	private Drawable focusedBackground = null;
	private Drawable normalBackground = null;
	private LayoutParams selfLayoutParams = null;
	/**
	 * The editor's stock background captured in the constructor, used as the fallback when a style
	 * yields no drawable and as the padding source.
	 */
	private Drawable defaultBackground;
	private StateListDrawable stateBackground;
	private ColorStateList textColors ;
	private EditText editText = null;
	
	/**
	 * Combined vertical and horizontal gravity values that callers can pass to setTextGravity.
	 */
	public static final int GRAVITY_TOP_LEFT              = Gravity.TOP | Gravity.LEFT;
	public static final int GRAVITY_TOP_CENTER            = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
	public static final int GRAVITY_TOP_RIGHT             = Gravity.TOP | Gravity.RIGHT;
	public static final int GRAVITY_CENTER_VERTICAL_LEFT  = Gravity.CENTER_VERTICAL | Gravity.LEFT;
	public static final int GRAVITY_CENTER                = Gravity.CENTER;
	public static final int GRAVITY_CENTER_VERTICAL_RIGHT = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
	public static final int GRAVITY_BOTTOM_LEFT           = Gravity.BOTTOM | Gravity.LEFT;
	public static final int GRAVITY_BOTTOM_CENTER         = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
	public static final int GRAVITY_BOTTOM_RIGHT          = Gravity.BOTTOM | Gravity.RIGHT;
	
	/**
	 * Input-type flags built up by setInputMode, setSingleLineMode and applyInputOption; they
	 * reach the editor only when setInputMode or buildView calls setInputType.
	 */
	private int inputType = 0;
	/**
	 * When set to OP_PASSWORD, buildView applies password mode instead of the plain inputType.
	 */
	public int inputMode = 0; 
	private LayoutParams childLayoutParams;
	public static final int MODE_PASSWORD = 0;
	public static final int MODE_NUMBER = 1;
	public static final int MODE_TEXT = 2;
	private boolean isAutoComplete = false;
	private ArrayAdapter<String> suggestionAdapter;
	private ArrayList<String> suggestions;
	private int autoCompleteThreshold = 1;
	/**
	 * Guards buildView so the editor is added and configured only once.
	 */
	public boolean layoutAttached = false;
	private boolean isMultiLine;
	public boolean styleApplied = true;
	/**
	 * A negative attribute matches states where state_enabled is absent, that is, the disabled
	 * state.
	 */
	private static final int[] DISABLED_STATE_SET = { -android.R.attr.state_enabled };
	
	/**
	 * The editor is created here but is not added as a child until buildView runs.
	 */
	public TextFieldLayout(Context context, boolean isAutoComplete) {
		super(context);
		
		this.isAutoComplete = isAutoComplete;
		
		if(this.isAutoComplete) {
			editText = new AutoCompleteField(context);
		}else {
			editText = new PlainEditField(context);
		}
		
		this.selfLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
	                								LayoutParams.WRAP_CONTENT);
		
		this.childLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
	                								LayoutParams.WRAP_CONTENT);
		
		editText.setFocusableInTouchMode(true);
		
		// Read before any style replaces the background, so this is the platform's default editor
		// background.
		defaultBackground = editText.getBackground();
	}
	
	public class AutoCompleteField extends AutoCompleteTextView
	{
		public AutoCompleteField(Context context)
		{
			super(context);
		}

		@Override
		public void drawableStateChanged()
		{
			super.drawableStateChanged();
			// Drawable state changes on focus and enable changes, so re-applying the decoration
			// here keeps the text style in step with the background.
			TextFieldLayout.refreshFocusStyleOf(TextFieldLayout.this);
		}

		
		@Override
		public void setTypeface(Typeface tf, int style)
		{
			// Applies only the style bits the typeface lacks, faking them on the paint; for
			// BOLD_ITALIC (3) with a bold typeface (1), 3 & ~1 = 2, so only italic skew is faked;
			// a null typeface fakes every requested bit.
			if(style > 0){
				setTypeface(tf);
				style = style & (~(tf != null ? tf.getStyle() : 0));
				getPaint().setFakeBoldText((style & Typeface.BOLD) != 0);
				getPaint().setTextSkewX((style & Typeface.ITALIC) != 0 ? -0.25f : 0);
			}
			else{
				// A zero or negative style clears any faked bold or skew left from an earlier call
				// before setting the typeface.
				getPaint().setFakeBoldText(false);
				getPaint().setTextSkewX(0);
				setTypeface(tf);
			}
		}
	}
	
	public class PlainEditField extends EditText
	{
		public PlainEditField(Context context)
		{
			super(context);
		}

		@Override
		public void drawableStateChanged()
		{
			super.drawableStateChanged();
			// Same focus-driven restyling as in the auto-complete editor.
			TextFieldLayout.refreshFocusStyleOf(TextFieldLayout.this);
		}
		
		
		@Override
		public void setTypeface(Typeface tf, int style)
		{
			// Same partial faking as the auto-complete editor: only the requested bits missing
			// from the typeface are drawn as fake bold or skew.
			if(style > 0){
				setTypeface(tf);
				style = style & (~(tf != null ? tf.getStyle() : 0));
				getPaint().setFakeBoldText((style & Typeface.BOLD) != 0);
				getPaint().setTextSkewX((style & Typeface.ITALIC) != 0 ? -0.25f : 0);
			}
			else{
				getPaint().setFakeBoldText(false);
				getPaint().setTextSkewX(0);
				setTypeface(tf);
			}
		}
	}
	
	public void setAutoCompleteItems(final LuaTable items) {

		// An empty table leaves the current suggestions and adapter untouched; each entry is cast
		// to String, so any other value throws ClassCastException.
		if (!items.list.isEmpty()) {

			final int rowLength = items.list.size();
			final String[] dataSet = new String[rowLength];

			for (int rowIndex = 0; rowIndex < rowLength; ++rowIndex) {
				dataSet[rowIndex] = (String) items.list.elementAt(rowIndex);
			}

			if (dataSet.length > 0) {
				if(suggestions==null) {
					suggestions = new ArrayList<String>();
				}
				suggestions.clear();
				suggestions.addAll(Arrays.asList(dataSet));
			}

			if(suggestionAdapter!=null) {
				
				// the adapter may share the suggestions list, so refill it from the new items
				suggestionAdapter.clear();
				for (int i=0;i<dataSet.length;i++) {
					suggestionAdapter.add(dataSet[i]);
				}
			}
			else {
				
				// The first call creates the adapter over the suggestions list and attaches it
				// with the stored threshold; the cast requires a field built with isAutoComplete
				// true.
				suggestionAdapter = new ArrayAdapter<String>(KonyMain
						.getAppContext(),
						android.R.layout.simple_dropdown_item_1line,
						suggestions );
				
				((AutoCompleteTextView) editText)
				.setThreshold(autoCompleteThreshold);
				((AutoCompleteTextView) editText).setAdapter(suggestionAdapter);	
			}
		}
	}

	/**
	 * Only refills the suggestions list in place, never creating or touching the adapter or the
	 * editor.
	 */
	public void updateSuggestions(final LuaTable items) {
		
		if (!items.list.isEmpty()) {

			final int rowLength = items.list.size();
			final String[] dataSet = new String[rowLength];

			for (int rowIndex = 0; rowIndex < rowLength; ++rowIndex) {
				dataSet[rowIndex] = (String) items.list.elementAt(rowIndex);
			}

			if (dataSet.length > 0) {
				if(suggestions==null) {
					suggestions = new ArrayList<String>();
				}
				suggestions.clear();
				suggestions.addAll(Arrays.asList(dataSet));
			}
		}
	}
	
	/**
	 * Stored only; it is applied when an adapter is next attached in setAutoCompleteItems or
	 * buildView.
	 */
	public void setAutoCompleteThreshold( int minChars )
	{
		autoCompleteThreshold = minChars;
	}
	
	public void setFocusStyle(final CellStyle style)
	{
		this.focusStyle = style;	
		if(style != null)
		{
			// If the style yields no drawable and is disabled, the stock background is used; a
			// null style leaves no focused drawable, so updateBackground falls back to a single
			// background.
			focusedBackground = style.createDrawable(true);
			if(focusedBackground == null && style.isDisabled() == true){
				focusedBackground = defaultBackground;
			}
		}
		else
		{
			focusedBackground = null;
		}
	}
	
	public void setNormalStyle(final CellStyle style)
	{
		this.normalStyle = style;
		if(style != null)
		{
			// Unlike setFocusStyle, a null style here falls back to the stock background rather
			// than to null.
			normalBackground = style.createDrawable(true);
			if(normalBackground == null && style.isDisabled() == true){
				normalBackground = defaultBackground;
			}
		}
		else
		{
			normalBackground = defaultBackground;
		}
	}
	
	/**
	 * Expects at least four values in left, top, right, bottom order; fewer throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void applyPadding(int[] padding) {
		
		int left = padding[0];
		int top = padding[1];
		int right = padding[2];
		int bottom = padding[3];

		InsetsHelper.applyInsets(padding, this, this.selfLayoutParams);
	}
	
	/**
	 * Takes the same left, top, right, bottom order as applyPadding; the rect is used on the next
	 * updateBackground.
	 */
	public void setPaddingRect(int[] padding)
	{
		paddingRect = new Rect();
		paddingRect.left = padding[0];
		paddingRect.top = padding[1];
		paddingRect.right = padding[2];
		paddingRect.bottom = padding[3];
	}
	
	public void setText(String text)
	{
		CharSequence styledText = null;
		
		// hasFocus is true when this layout or its editor holds focus, so the focus style's
		// decoration is chosen while typing.
		if(this.hasFocus() == true)
		{
			if(this.focusStyle != null)
			{
				styledText = this.focusStyle.decorateText(text);
			}
		}
		else
		{
			if(this.normalStyle != null)
			{
				styledText = this.normalStyle.decorateText(text);
			}
		}
		
		// Falls back to the raw text when no style applies for the current state or the style
		// returns null.
		if(styledText == null){
			styledText = text;
		}
		
		this.editText.setText(styledText);
		//to set the cursor at end
		this.editText.setSelection(this.editText.getText().length());
	}	
	
	public void setVisible(boolean visibility) {
		// Hiding uses GONE, so the field gives up its space in the parent layout.
		this.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}
	
	public void setVisibilityCode(int visibility) {
		this.setVisibility(visibility);
	}

	public void setHint(String hint)
	{
		// Long hints are cut with an ellipsis at the end.
		this.editText.setEllipsize(TextUtils.TruncateAt.END);
		this.editText.setHint(hint);
	}
	
	public void setHintColor(int color)
	{
		this.editText.setHintTextColor(color);
	}
	
	public void setWeight(float weight)
	{
		// Zero width lets a horizontal parent share the space by weight.
		selfLayoutParams.width = 0;
		selfLayoutParams.weight = weight;
	}
	
	public void setMatchWidth(boolean matchWidth)
	{
		// FILL_PARENT is the older name of MATCH_PARENT; both the container and editor params
		// change, so the editor fills the container too.
		@SuppressWarnings("deprecation")
		int width = (matchWidth ? LayoutParams.FILL_PARENT : LayoutParams.WRAP_CONTENT);
		selfLayoutParams.width = width;
		childLayoutParams.width = width;
		
	}
	
	public void setMatchHeight(boolean matchHeight)
	{
		@SuppressWarnings("deprecation")
		int height = (matchHeight ? LayoutParams.FILL_PARENT : LayoutParams.WRAP_CONTENT);
		selfLayoutParams.height = height;
		childLayoutParams.height = height;
	}
	
	public void setTextGravity(int gravity)
	{
		// Sets both where this layout sits in its parent and where its children sit inside it.
		selfLayoutParams.gravity = gravity;
		this.setGravity(gravity);
	}
	
	public void buildView() {
		
		if(layoutAttached) {
			return;
		}
		
		// Layout params must be set and the editor added before input type and background are
		// applied to it.
		this.setLayoutParams(selfLayoutParams);
		addView(editText, this.childLayoutParams);
		
		// Password mode sets its own input type and ignores the flags gathered in inputType.
		if(inputMode == OP_PASSWORD)
		{
			setPasswordMode();
		}
		else
		{
			editText.setInputType(inputType);
		}
		
		// setInputType installs its own key listener, so this custom listener has to come after it
		// to take effect.
		if((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE){
			class DigitsInputListener extends DigitsKeyListener
			{
				public DigitsInputListener(boolean sign, boolean decimal)
				{
					super(sign, decimal);
				}
				
				/*
				 * Reports the phone input class instead of the class
				 * chosen by DigitsKeyListener.
				 */
				public int getInputType(){
					// Keeps the phone keypad, since setKeyListener updates the input type from
					// this value; the sign and decimal flags come from applyInputOption calls made
					// before buildView.
					return InputType.TYPE_CLASS_PHONE;
				}
			}
			
			editText.setKeyListener(new DigitsInputListener(signedAllowed, decimalAllowed));
		}
		
		// Suggestions supplied before buildView get their adapter here.
		if(isAutoComplete) {
			if(suggestions!=null) {

				suggestionAdapter = new ArrayAdapter<String>(KonyMain
						.getAppContext(),
						android.R.layout.simple_dropdown_item_1line,
						suggestions );
				
				((AutoCompleteTextView) editText)
				.setThreshold(autoCompleteThreshold);
				((AutoCompleteTextView) editText).setAdapter(suggestionAdapter);	
			}
		}
		
		// Backgrounds and text colors are built last, once the editor is attached.
		updateBackground();
		
		layoutAttached = true;
	}
	
	public View asView() {
		
		return this;
	}
	
	public void setSingleLineMode() {
		
		editText.setTransformationMethod(SingleLineTransformationMethod.getInstance());
		// The text class is ORed into inputType; setInputMode later assigns inputType outright and
		// drops this bit.
		this.inputType = this.inputType | InputType.TYPE_CLASS_TEXT;
		editText.setLines(1);
		editText.setMaxLines(1);
		
		editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	}
	
	public void setMultiLineMode()
	{
		// The flag is read by setInputMode, so it adds the multi-line bit only when setInputMode
		// runs after this call.
		isMultiLine = true;
		editText.setMinLines(4);
		editText.setGravity(Gravity.TOP | Gravity.LEFT);
	}
	
	public void setInputMode(int mode)
	{
		// An unknown mode keeps the previous inputType but still applies the multi-line bit and
		// pushes the result to the editor.
		switch (mode) {
			case MODE_PASSWORD:
				//Set password field style by default
				this.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;				
				break;
			case MODE_NUMBER:
				this.inputType = InputType.TYPE_CLASS_PHONE;
				break;
			case MODE_TEXT:
				this.inputType = InputType.TYPE_CLASS_TEXT;
				break;
				
		}
		
		if(this.isMultiLine == true) {
			// For example, MODE_TEXT in multi-line mode yields TYPE_CLASS_TEXT |
			// TYPE_TEXT_FLAG_MULTI_LINE.
			this.inputType = this.inputType | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		}
		
		editText.setInputType(this.inputType);
	}

	public void setMinimumLines(int lines)
	{
		editText.setMinLines(lines);
	}
	
	public void setMaxLength(int max)
	{
		// A negative limit is ignored; zero is accepted and empties the field.
		if(max < 0)
		{
			return;
		}
		// Replaces every existing input filter with this single length filter.
		this.editText.setFilters(new InputFilter[] {
		    new InputFilter.LengthFilter(max) });
		
		final String ImmediateEditedText = this.getText();
		//Truncate the current text when it exceeds the new limit
	    if(max<ImmediateEditedText.length()){
	    	editText.setText(ImmediateEditedText.substring(0, max));
	    }
	}
	
	public String getText()
	{
		return editText.getText().toString();
		
	}

	public void clearBackgrounds()
	{
		if(defaultBackground != null)
		{
			// Detaching callbacks stops the drawables from keeping references to the view before
			// the fields are nulled.
			defaultBackground.setCallback(null);
		}
		defaultBackground = null;
		
		if(stateBackground != null)
		{
			stateBackground.setCallback(null);
		}
		stateBackground = null;
		
		if(normalBackground != null)
		{
			normalBackground.setCallback(null);
		}
		normalBackground = null;		
		
		if(focusedBackground != null)
		{
			focusedBackground.setCallback(null);
		}
		focusedBackground = null;
		
		this.editText.setBackgroundDrawable(null);
	}
	
	public void setEnabledState(boolean state)
	{
		this.editText.setEnabled(state);
		this.editText.setFocusable(state);
		// Disabling also makes the editor unfocusable; enabling restores touch-mode focusability
		// as set in the constructor.
		if(state) {
			this.editText.setFocusableInTouchMode(state);
		}
	}
	
	public void updateBackground()
	{
		Rect paddingsHolder = new Rect();

		boolean includePadding = true;
		// With no explicit rect, padding comes from the stock background, and getPadding returns
		// false when that drawable has no padding, so no offset is pushed to the skin drawables.
		if(paddingRect != null)
		{	
			paddingsHolder = paddingRect;	
		}
		else
		{
			includePadding = this.defaultBackground.getPadding(paddingsHolder);
		}
			
		if(includePadding == true )
		{
			
			if(normalBackground != null && normalBackground instanceof SkinDrawable){
				SkinDrawable tempView = (SkinDrawable) normalBackground;
				tempView.setPaddingOffset(paddingsHolder);
			}
			if(focusedBackground != null && focusedBackground instanceof SkinDrawable)
			{
				SkinDrawable tempView = (SkinDrawable) focusedBackground;
				tempView.setPaddingOffset(paddingsHolder);
			}
			
		}

		// When both states use the stock background, a state list would add nothing, so a single
		// drawable is used.
		if(normalBackground == this.defaultBackground && focusedBackground == this.defaultBackground){
			focusedBackground = null;
		}
		
		if(this.focusedBackground != null)
		{
			// A StateListDrawable picks its first matching entry, so focused comes first and wins
			// over the enabled entry.
			stateBackground = new StateListDrawable( );
			stateBackground.addState(FOCUSED_STATE_SET, focusedBackground);			
			stateBackground.addState(DISABLED_STATE_SET, normalBackground);
			stateBackground.addState(ENABLED_STATE_SET, normalBackground);
			DrawableContainer.DrawableContainerState state = (DrawableContainer.DrawableContainerState) stateBackground.getConstantState();
			// Constant size keeps the background's size the same whichever state drawable is
			// shown, so focus changes don't resize the field.
			state.setConstantSize(true);
			this.editText.setBackgroundDrawable(stateBackground);	
		}
		else
		{
			this.editText.setBackgroundDrawable(normalBackground);
			// With the stock background, the explicit padding rect is applied to the editor
			// directly, since there is no skin drawable to carry it.
			if(this.paddingRect != null && normalBackground == this.defaultBackground)
			{
				this.editText.setPadding(this.paddingRect.left, this.paddingRect.top,
									this.paddingRect.right, this.paddingRect.bottom);
			}
		}
		
		final int[][] colorstate = new int[][]{ FOCUSED_STATE_SET, 
												DISABLED_STATE_SET, 
												ENABLED_STATE_SET};
		final int colorValues[] = new int[3];
		// Focus color comes from the focus style, else the normal style, else black; disabled and
		// enabled use the normal style or black, so with only a red normal style all three are
		// red.
		if(focusStyle != null)
		{
			colorValues[0] = focusStyle.getTextColor();
		}
		else if(normalStyle != null)
		{
			colorValues[0] = normalStyle.getTextColor();
		}
		else
		{
			colorValues[0] = Color.BLACK;
		}			
		colorValues[1] = (normalStyle != null ? normalStyle.getTextColor(): Color.BLACK);
		colorValues[2] = (normalStyle != null ? normalStyle.getTextColor(): Color.BLACK);		
		textColors = new ColorStateList(colorstate, colorValues);
		this.editText.setTextColor(textColors);
		
		applyFocusStyle();
		
	}

	private void applyFocusStyle()
	{
		styleApplied = true;
		// Underline stays on in both states when either style asks for it; for example, an
		// underlined normal style keeps the underline while focused under a focus style without
		// underline.
		if(this.editText.isFocused())
		{   
			if(focusStyle != null)
			{
				if(normalStyle != null && normalStyle.isUnderline() == true){					
					focusStyle.applyStyleConditional(editText, true);
				}
				else{	
					focusStyle.applyStyleConditional(editText, focusStyle.isUnderline());
				}
			}
			else
			{
				// With no focus style, default text is applied, underlined only if the normal
				// style underlines.
				if(normalStyle != null && normalStyle.isUnderline() == true){					
					CellStyle.applyDefaultTextConditional(editText, false, true);
				}
				else{
					CellStyle.applyDefaultTextConditional(editText, false, false);
				}							
			}
		}
		else
		{
			if(normalStyle != null)
			{    
				if(focusStyle != null && focusStyle.isUnderline() == true){					
					normalStyle.applyStyleConditional(editText, true);
				}
				else{	
					normalStyle.applyStyleConditional(editText, normalStyle.isUnderline());
				}
			}
			else
			{
				// With no normal style, default text is applied, underlined only if the focus
				// style underlines.
				if(focusStyle != null && focusStyle.isUnderline() == true){					
					CellStyle.applyDefaultTextConditional(editText, false, true);
				}
				else{
					CellStyle.applyDefaultTextConditional(editText, false, false);
				}			
			}
		}
	}
	
	/**
	 * Option codes for applyInputOption; OP_FLAG_20 adds the email variation and OP_FLAG_10 the
	 * URI variation, and OP_PASSWORD is also stored in inputMode.
	 */
	public static final int OP_CAP_WORDS = 1;
	public static final int OP_CAP_SENTENCES = 2;
	public static final int OP_CAP_CHARACTERS = 3;
	public static final int OP_PASSWORD_VARIATION = 4;
	public static final int OP_SIGNED = 5;
	public static final int OP_DECIMAL = 6;
	public static final int OP_SIGNED_DECIMAL = 7;
	public static final int OP_UNSIGNED_INTEGER = 8;
	public static final int OP_FLAG_20 = 9;
	public static final int OP_FLAG_10 = 10;
	public static final int OP_PASSWORD = 11;
	private boolean signedAllowed = false;
	private boolean decimalAllowed = false;
	
	public void applyInputOption(int option)
	{
		// Options add up across calls and most only change inputType or the sign and decimal
		// flags, which reach the editor at buildView; OP_PASSWORD changes the editor at once.
		switch(option)
		{
			case OP_CAP_WORDS:
				inputType |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
				break;
			case OP_CAP_SENTENCES:
				inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
				break;
			case OP_CAP_CHARACTERS:
				inputType |= InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
				break;
			case OP_PASSWORD_VARIATION:
				// The password variation that matches the current input class is set, so the
				// input is masked.
				if((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER) {
					inputType |= InputType.TYPE_NUMBER_VARIATION_PASSWORD;
				} else {
					inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
				}
				break;				
			case OP_SIGNED:
				signedAllowed = true;
				break;
			case OP_DECIMAL:
				decimalAllowed = true;
				break;
			case OP_SIGNED_DECIMAL:
				signedAllowed = true;
				decimalAllowed = true;
				break;
			// Clears any sign or decimal permission set by earlier options.
			case OP_UNSIGNED_INTEGER:
				signedAllowed = false;
				decimalAllowed = false;
				break;
			case OP_FLAG_20:
				inputType |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
				break;
			case OP_FLAG_10:
				inputType |= InputType.TYPE_TEXT_VARIATION_URI;
				break;
			case OP_PASSWORD:
				// Storing the mode makes buildView apply password mode again instead of the
				// gathered inputType.
				inputMode = OP_PASSWORD;
				setPasswordMode();
				break;
		}
	}
	
	private void setPasswordMode()
	{
		// A number class gets a plain number type, with digits still masked by the transformation
		// method below; other classes get the text password variation, and any other gathered
		// flags are dropped.
		if((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER) {
			this.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else {
			this.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		this.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}
	
	public void showSoftKeyboard()
	{
		// Focus is requested first so the keyboard is shown for this editor.
		editText.requestFocus();
		
		class ShowKeyboardTask implements Runnable
		{
			public void run()
			{
				final InputMethodManager imm = (InputMethodManager)KonyMain.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// If showSoftInput reports failure, a forced toggle is used to bring the keyboard
				// up anyway.
				if(!imm.showSoftInput(TextFieldLayout.getEditTextOf(TextFieldLayout.this), InputMethodManager.SHOW_FORCED)){
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				}
			}
		}
		
		// Posting runs the task after the editor's queued work, including the focus change, has
		// been handled.
		this.editText.post(new ShowKeyboardTask());
	}
	
	public void addTextWatcher(TextWatcher watcher)
	{
		this.editText.addTextChangedListener(watcher);
	}
	
	public void setEditorActionListener(TextView.OnEditorActionListener listen)
	{
		this.editText.setOnEditorActionListener(listen);
	}
	
	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener listen)
	{
		// The listener goes on the editor, so callbacks report the editor, not this layout, as the
		// view.
		this.editText.setOnFocusChangeListener(listen);
	}
	
	public void removeTextWatcher(TextWatcher watcher)
	{
		this.editText.removeTextChangedListener(watcher);
	}
	
	public View getEditor()
	{
		return this.editText;
	}
	
	public void refresh()
	{
		// Styles are re-read first so their drawables are rebuilt before updateBackground uses
		// them.
		setNormalStyle(normalStyle);
		setFocusStyle(focusStyle);
		updateBackground();
	}
	
	public void setEditorMinLines(int aLine)
	{		
		if(editText != null)
		{
			editText.setMinLines(aLine);
		}
	}
	
	public static void refreshFocusStyleOf(TextFieldLayout aField)
	{
		// Lets the editor subclasses re-run applyFocusStyle on the layout that owns them.
		aField.applyFocusStyle();
	}
	
	public static EditText getEditTextOf(TextFieldLayout field)
	{
		return field.editText;
	}
	/**
	 * Sets the editor's content description for accessibility.
	 * @param label the label for the view.
	 */
	public void setAccessibilityLabel(String label) {
		// setContentDescription exists only from API level 4, hence the version check.
		if(KonyMain.sdkVersion > 3)  {
			this.editText.setContentDescription(label);
		}		
	}
}
