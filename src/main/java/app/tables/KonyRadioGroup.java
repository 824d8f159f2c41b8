/*
 * Provides a radio group that builds one RadioButton for each keyed item, restyles each button as
 * its checked state changes, and sits inside its own LinearLayout container, which carries the
 * outer layout parameters. Items go in through addItem, which creates the button, tags it with its
 * RadioItem, applies the unchecked style and padding, and adds it as a child. The shared check
 * listener then swaps between the checked and unchecked CellStyle. Styles and button images should
 * be set before items are added, because addItem reads them once, while refresh and refreshStyles
 * reapply styles to existing buttons.
 */
package app.tables;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;

public class KonyRadioGroup extends RadioGroup implements Toggleable {

    public static final String CLASS_NAME = "KonyRadioGroup";

    private Context context;
    private LinearLayout.LayoutParams layoutParams = null;
    private LinearLayout.LayoutParams wrapperParams = null;
	private CellStyle uncheckedStyle = null, checkedStyle = null;
	private Drawable checkedBackground = null;
	private int[] margins = new int[] {0,0,0,0};
	private int[] itemPadding = new int[] {0,0,0,0};
	private int[] defaultPadding = new int[] {0,0,0,0};
	
    /**
     * Values equal Android Gravity flag combinations, for example TOP (48) | LEFT (3) = 51 and
     * CENTER_VERTICAL (16) | RIGHT (5) = 21.
     */
    public static final int TOP_LEFT = 51;
    public static final int TOP_CENTER = 49;
    public static final int TOP_RIGHT = 53;
    public static final int CENTER_VERTICAL_LEFT = 19;
    public static final int CENTER = 17;
    public static final int CENTER_VERTICAL_RIGHT = 21;
    public static final int BOTTOM_LEFT = 83;
    public static final int BOTTOM_CENTER = 81;
    public static final int BOTTOM_RIGHT = 85;
    
    /**
     * Outer wrapper that receives layoutParams, while wrapperParams size this group inside it.
     */
    private LinearLayout container = null;
    private float weight = 0.0f;
    
    private RadioItem checkedItem = null;
	public ArrayList<RadioItem> items;
	// -1 until the first item is added; then the larger padding of the two styles
	private int baseInset = -1;
	private int orientation;
	private int buttonPaddingLeft, buttonPaddingRight, buttonPaddingTop, buttonPaddingBottom;
	/**
	 * Each button's tag is its RadioItem, set in addItem. A button turning checked gets the shared
	 * checkedBackground; one turning unchecked gets back its own item background.
	 */
	private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			RadioItem item = (RadioItem)buttonView.getTag();
			if(isChecked) {
				applyCheckedStyle((TextView)item.button);
			} else {
				applyUncheckedStyle((TextView)item.button);
			}
		}
	};
	public boolean attached = false;
	private Drawable checkedButtonDrawable, uncheckedButtonDrawable;
	public TouchListener touchListener;
	private boolean fillWidth;
	private int paddingPercent;
	private boolean equalWeight = false;
	
	public void setCheckedStyle(CellStyle style) {
		this.checkedStyle = style;
		this.checkedBackground = this.checkedStyle.createBackgroundDrawable();
	}
	
	public void setUncheckedStyle(CellStyle style) {
		this.uncheckedStyle = style;
	}
	
	public CellStyle getCheckedStyle() {
		return this.checkedStyle;
	}
	
	public CellStyle getUncheckedStyle() {
		return this.uncheckedStyle;
	}
	
	/**
	 * Only the first four entries are copied, so the array must hold at least four values; they
	 * are applied to the container, not to the group.
	 */
	public void setMargins(int[] margins) {
		for(int i = 0; i < 4; i++) {
			this.margins[i] = margins[i];
		}
		InsetsHelper.applyInsets(this.margins, this.container, this.layoutParams);
	}
	
	public void setItemPadding(int[] padding) {
		for(int i = 0; i < 4; i++) {
			this.itemPadding[i] = padding[i];
		}
		
    	// Recomputes the inset from the current styles rather than using baseInset, so existing
    	// buttons pick up the new padding at once.
    	int size = this.items.size();
    	if(size > 0) {
    		int inset = this.getMaxTextPadding();
    		for(int i = 0; i < size; i++) {
        		this.applyItemPadding(this.items.get(i), inset);
    		}
    	}
	}
    
    public void applyCheckedStyle(TextView v) {
    	if(this.checkedStyle != null) {
	    	this.checkedStyle.applyStyle(v);
	    	// One checkedBackground instance is shared, which works because a radio group has at
	    	// most one checked button at a time.
	    	v.setBackgroundDrawable(this.checkedBackground);
    	}
    }
    
    public RadioItem getCheckedItem() {
		// Returns null when nothing is checked, since getCheckedRadioButtonId gives -1 and no view
		// matches it.
		View rb = this.findViewById(this.getCheckedRadioButtonId());
		return (rb == null ? null : (RadioItem)rb.getTag());
	}
    
    public void applyUncheckedStyle(TextView v) {
    	if(this.uncheckedStyle != null) {
    		this.uncheckedStyle.applyStyle(v);
    		RadioItem item = (RadioItem)v.getTag();
    		// Buttons without a RadioItem tag keep their current background and only take the text
    		// style.
    		if(item != null)
    			v.setBackgroundDrawable(item.background);
    	}
    }
    
    public void applyTextStyle(TextView v, CellStyle ss) {
    	if(ss != null) {
    		v.setTypeface(ss.getTypeface(), ss.getFontStyle());
			v.setTextColor(ss.getTextColor());
    		v.setTextSize(ss.getFontSize());
    	}
    }
    
    /**
     * Returns the larger border width of the two styles, or 0 when neither is set; for example,
     * borders of 2 (unchecked) and 3 (checked) give 3.
     */
    public int getMaxTextPadding() {
    	int max = 0;
    	if(this.uncheckedStyle != null) {
    		int value = this.uncheckedStyle.getBorderWidth();
    		if(value >= max) {
    			max = value;
    		}
    	}
    	if(this.checkedStyle != null) {
    		int value = this.checkedStyle.getBorderWidth();
    		if(value >= max) {
    			max = value;
    		}
    	}
    	return max;
    }
    
    private void applyItemPadding(RadioItem item, int inset) {
		if(item != null) {
			// Index order is left, top, right, bottom, matching itemPadding and setChildPadding.
			// For example, a default left padding of 10, inset 3 and itemPadding 4 give left = 17.
			this.defaultPadding[0] = this.buttonPaddingLeft;
			this.defaultPadding[2] = this.buttonPaddingRight;
			this.defaultPadding[1] = this.buttonPaddingTop;
			this.defaultPadding[3] = this.buttonPaddingBottom;
			int left = this.defaultPadding[0] + (inset + this.itemPadding[0]),
				top = this.defaultPadding[1] + (inset + this.itemPadding[1]),
				right = this.defaultPadding[2] + (inset + this.itemPadding[2]),
				bottom = this.defaultPadding[3] + (inset + this.itemPadding[3]);
			
			item.button.setPadding(left, top, right, bottom);
		}
    }
    
    public void addItem(RadioItem item) {
    	// baseInset is fixed from the styles in place at the first add; later style changes do not
    	// alter it.
    	if(this.baseInset == -1) {
    		this.baseInset = this.getMaxTextPadding();
    	}
    	this.items.add(item);
    	item.button = new RadioButton(this.context);
    	item.button.setText(item.label);
    	// Captures the platform's default button padding from each new button; each add overwrites
    	// these fields, and applyItemPadding and setLevel build on them.
    	this.buttonPaddingLeft = item.button.getPaddingLeft();
    	this.buttonPaddingRight = item.button.getPaddingRight();
    	this.buttonPaddingBottom = item.button.getPaddingBottom();
    	this.buttonPaddingTop = item.button.getPaddingTop();
    	if(item.description != null) {
			item.button.setContentDescription(item.description);
    	} else {
	    	// Below API 16 the button keeps its default accessibility behaviour.
	    	if(KonyMain.sdkVersion >= 16) {
	    		item.button.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
	    	}
    	}
    	if(this.uncheckedStyle != null) {
    		item.background = this.uncheckedStyle.createBackgroundDrawable();
    	}
    	item.button.setTag(item);
    	item.button.setOnCheckedChangeListener(this.checkListener);
    	
    	// A StateListDrawable is built per button whenever at least one image is set, so the image
    	// can follow the checked state.
    	if(this.checkedButtonDrawable != null || this.uncheckedButtonDrawable != null)
    		item.button.setButtonDrawable(this.buildButtonDrawable());

		this.applyUncheckedStyle((TextView)item.button);
		this.applyItemPadding(item, this.baseInset);
    	
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT. In a horizontal fill-width group each
		// button gets width 0 and weight 1, so all buttons share the width equally; fillWidth only
		// affects items added after setMatchWidth.
		if(this.fillWidth) {
			if(this.orientation == HORIZONTAL) {
				this.addView(item.button, new RadioGroup.LayoutParams(0, -2, 1));
			} else {
				this.addView(item.button, new RadioGroup.LayoutParams(-1, -2));
			}
		} else {
			this.addView(item.button, new RadioGroup.LayoutParams(-2, -2));
		}
	}
    
	@Override
	public void setOrientation(int orientation) {
		this.orientation = orientation;
		super.setOrientation(orientation);
	}
    
	public void removeAllItems() {
		this.removeAllViews();
		this.items.clear();
		this.checkedItem = null;
	}
	
	public void refreshStyles(boolean checkedOnly) {
		if(!checkedOnly) {
			int size = this.items.size();
			for(int i = 0; i < size; i++) {
				RadioItem item = this.items.get(i);
				if(item != null) {
		    		if(this.uncheckedStyle != null) {
		    			item.background = this.uncheckedStyle.createBackgroundDrawable();
		    		} else {
		    			item.background = null;
		    		}
					// The checked button is skipped so it keeps its checked look; its background
					// is still rebuilt, ready for when it is unchecked.
					RadioItem checked = this.getCheckedItem();
					if(checked == null || checked.button != item.button)
						this.applyUncheckedStyle((TextView)item.button);
				}
			}
		} else {
			RadioItem item = this.getCheckedItem();
			if(item != null)
				this.applyCheckedStyle((TextView)item.button);
		}
	}
	
	public void checkByKey(String key) {
		// A null key clears any check, while a key matching no item leaves the current selection
		// unchanged.
		if(key == null) {
			if(this.getCheckedRadioButtonId() != -1) {
				this.clearCheck();
			}
			return;
		}

		RadioItem item = null;
		for(int i = 0; i < this.items.size(); i++) {
			item = this.items.get(i);
			if(item.key.equals(key)) {
				// Checking a button inside a RadioGroup unchecks the others, and the check
				// listener then restyles both.
				item.button.setChecked(true);
				break;
			}
		}
	}
	
	public void setItemsEnabled(boolean enabled) {
		RadioItem item = null;
		for(int i = 0; i < this.items.size(); i++) {
			item = this.items.get(i);
			item.button.setEnabled(enabled);
		}
	}
	
	public void setContainerVisible(boolean visible) {
		this.container.setVisibility((visible) ? View.VISIBLE : View.GONE);
	}
	
	public void setVisibilityWithContainer(int visibilityState) {
		this.setVisibility(visibilityState);
		this.container.setVisibility(visibilityState);
	}
	
    public void setWeight(float weight) {
    	// Width 0 lets the weight share out space; the change reaches the container only through
    	// applyLayoutParams or attachToContainer.
    	this.layoutParams.width = 0;
    	this.layoutParams.weight = weight;
    }
    
    public void setContainerGravity(int gravity) {
    	this.layoutParams.gravity = gravity;
    	this.container.setGravity(gravity);
    }
    
    public void setMatchWidth(boolean match) {
    	this.wrapperParams.width = (match ? -1 : -2);
    	this.layoutParams.width = (match ? -1 : -2);
		this.fillWidth = match;
    }
    
    public void setMatchHeight(boolean match) {
    	this.wrapperParams.height = (match ? -1 : -2);
    }

    public void applyLayoutParams() {
    	this.container.setLayoutParams(this.layoutParams);
    }
    
	public void attachToContainer() {
		// Guards against adding this view to the container a second time, which would fail because
		// the view already has a parent.
		if(this.attached) {
			return;
		}
		this.container.setLayoutParams(this.layoutParams);
		this.container.addView(this, this.wrapperParams);
		this.attached = true;
	}
    
    public View getContainer() {
    	return this.container;
    }
    
	public Drawable buildButtonDrawable() {
		StateListDrawable d = new StateListDrawable();
		int value = android.R.attr.state_checked;
		// Each call makes new drawables from the constant state, so buttons do not share one
		// drawable instance. The checked entry comes first, and the negated state makes the second
		// entry match unchecked buttons.
		d.addState(new int[] { value }, (this.checkedButtonDrawable != null) ? this.checkedButtonDrawable.getConstantState().newDrawable() : this.checkedButtonDrawable);
		d.addState(new int[] { -value }, (this.uncheckedButtonDrawable != null) ? this.uncheckedButtonDrawable.getConstantState().newDrawable() : this.uncheckedButtonDrawable);
		return d;
	}
	
	/**
	 * Clears item backgrounds and children, then detaches callbacks before recycling the
	 * drawables, so no view still draws them.
	 */
	public void release() {
		if(this.items != null) {
			RadioItem ri = null;
			int size = this.items.size();
			for(int i = 0; i < size; i++) {
				ri = this.items.get(i);
				if(ri != null) {
					ri.background = null;
				}
			}
		}
		this.removeAllItems();
		if(this.uncheckedButtonDrawable != null) {
			this.uncheckedButtonDrawable.setCallback(null);
			CellStyle.recycleDrawable(this.uncheckedButtonDrawable);
		}
		if(this.checkedButtonDrawable != null) {
			this.checkedButtonDrawable.setCallback(null);
			CellStyle.recycleDrawable(this.checkedButtonDrawable);
		}
    	if(this.checkedBackground != null) {
    		this.checkedBackground.setCallback(null);
    		CellStyle.recycleDrawable(this.checkedBackground);
    	}
		this.touchListener = null;
	}
	
	public void setCheckedButtonImage(String name) {
		this.checkedButtonDrawable = CellStyle.loadDrawable(name);
	}
	
	public void setUncheckedButtonImage(String name) {
		this.uncheckedButtonDrawable = CellStyle.loadDrawable(name);
	}
	
	public void refresh() {
		if(this.uncheckedStyle != null) {
			// Calling the setters again rebuilds checkedBackground from the checked style.
			this.setUncheckedStyle(this.uncheckedStyle);
		}
		if(this.checkedStyle != null) {
			this.setCheckedStyle(this.checkedStyle);
		}
		// While focused only the checked button is restyled; otherwise all backgrounds are rebuilt
		// and unchecked buttons restyled.
		if(this.isFocused()) {
			this.refreshStyles(true);
		} else {
			this.refreshStyles(false);
		}
	}
	
	public void setItemWidth(int weightedWidth) {
		this.layoutParams.width = weightedWidth;
		int size = this.items.size();
		if(this.getOrientation() == HORIZONTAL) {
			for(int i = 0; i < size; i++) {
				// In a horizontal group the width is split evenly, for example 300 across 3 items
				// gives 100 each; with no items the loop body never runs, so no division by zero
				// occurs.
				this.items.get(i).button.setWidth(weightedWidth / size);
			}
		} else {
			for(int i = 0; i < size; i++) {
				this.items.get(i).button.setWidth(weightedWidth);
			}
		}
	}
	
	public void setItemHeight(int weightedHeight) {
		this.layoutParams.height = weightedHeight;
		int size = this.items.size();
		if(this.getOrientation() == VERTICAL) {
			for(int i = 0; i < size; i++) {
				this.items.get(i).button.setHeight(weightedHeight / size);
			}
		} else {
			for(int i = 0; i < size; i++) {
				this.items.get(i).button.setHeight(weightedHeight);
			}
		}
	}

	public void setAccessibilityLabel(String string) {
		if(string != null) {
			this.setContentDescription(string);
	    	this.setFocusable(true);
	    	if(KonyMain.sdkVersion >= 16)
	    		this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    	} else {
    		// Below API 16 there is no importance flag, so the description is emptied instead.
    		if(KonyMain.sdkVersion >= 16) {
    			this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    			this.setFocusable(false);
    	    } else {
    	    	this.setContentDescription("");
    			this.setFocusable(false);
    	    }
    	}
	}
	
	public KonyRadioGroup(Context context) {
		super(context);
		this.context = context;
		this.container = new LinearLayout(context);
		this.layoutParams = new LinearLayout.LayoutParams(-2, -2);
		this.wrapperParams = new LinearLayout.LayoutParams(-2, -2);
		this.items = new ArrayList<RadioItem>();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The listener sees every touch passing through the group on its way to the buttons, but
		// the return value still comes from super, so interception is not changed.
		if(this.touchListener != null) {
			this.touchListener.onTouch(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	public void setTouchListener(TouchListener touchListener) {
		this.touchListener = touchListener;
	}
	
	public class RadioItem {
		/**
		 * description defaults to an empty string, so addItem sets a content description unless it
		 * is set to null.
		 */
		public String key, label, description = "";
		public Drawable background = null;
		public RadioButton button;
		
		public RadioItem(String key, String label) {
			this.key = key; this.label = label;
		}
		
		public void setDescription(String description) {
			this.description = description;
		}
		
		@Override
		public String toString() {
			return this.label.toString();
		}
	}

	@Override
	public void reset() {
		// Reapplies the last percentage given to setLevel.
		this.setLevel(this.paddingPercent);
	}

	// Scales the item padding by the given percentage and applies it to every child
	@Override
	public void setLevel(int level) {
		this.paddingPercent = level;
		int[] newPadding = new int[] {0,0,0,0};
		// Only itemPadding is scaled; the inset and default padding are added unscaled. For
		// example, itemPadding 8 at level 50 gives 4, plus baseInset 3 and default 10, giving 17.
		newPadding[0] = (this.itemPadding[0] * level) / 100;
		newPadding[1] = (this.itemPadding[1] * level) / 100;
		newPadding[2] = (this.itemPadding[2] * level) / 100;
		newPadding[3] = (this.itemPadding[3] * level) / 100;
		newPadding[0] += this.baseInset + this.defaultPadding[0];
		newPadding[1] += this.baseInset + this.defaultPadding[1];
		newPadding[2] += this.baseInset + this.defaultPadding[2];
		newPadding[3] += this.baseInset + this.defaultPadding[3];
		this.setChildPadding(newPadding);
	}
	
	public void setChildPadding(int[] paddingArray) {
		for(int i = 0; i < this.getChildCount(); i++) {
			// Applies to every child view, not just those listed in items.
			this.getChildAt(i).setPadding(paddingArray[0], paddingArray[1], paddingArray[2], paddingArray[3]);
		}
	}
	
	@Override
	public void setEnabled2(boolean value) {
		// Only stores the flag; nothing else in this class reads it.
		this.equalWeight = value;
	}
	
	@Override
	public boolean isEnabled2() {
		return this.equalWeight;
	}
	
	@Override
	public void setElevation(float elevation) {
		// Elevation goes to each item button and super is not called, so the group itself keeps
		// its own elevation.
		int size = this.items.size();
		for(int i = 0; i < size; i++) {
			this.items.get(i).button.setElevation(elevation);
		}
	}
	
	@Override
	public void setOutlineProvider(ViewOutlineProvider outlineProvider) {
		// As with setElevation, only the item buttons receive the outline provider.
		int size = this.items.size();
		for(int i = 0; i < size; i++) {
			this.items.get(i).button.setOutlineProvider(outlineProvider);
		}
	}
}
