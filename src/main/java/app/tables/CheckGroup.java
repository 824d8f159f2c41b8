/*
 * Builds a row or column of check boxes from CheckItem entries: addItem creates each CheckBox,
 * tags it with its item and styles it from the current skins and padding. Two CellStyle skins
 * drive the look: one shared checked background is used on check or focus, and each item's own
 * unchecked background is used otherwise. checkItem and clearChecked set the updating flag, so the
 * CheckListener hears only changes made while that flag is false. attachWrapper can nest the group
 * in a separate LinearLayout whose params carry size, weight, gravity and outer padding.
 */
package app.tables;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;

public class CheckGroup extends LinearLayout implements Styleable {
	public static final String WIDGET_TYPE = "KonyCheckGroup";

	/**
	 * Used to create every CheckBox and the wrapper layout.
	 */
	private Context context;
	/**
	 * Params for the wrapper; the size, weight and gravity setters write here and take effect only
	 * when applyWrapperLayout or attachWrapper assigns them.
	 */
	private LinearLayout.LayoutParams groupParams = null;
	/**
	 * Params used when this group is added into the wrapper.
	 */
	private LinearLayout.LayoutParams wrapperParams = null;

	private CellStyle uncheckedSkin = null;
	private CellStyle checkedSkin = null;
	/**
	 * One drawable shared by every checked or focused box, rebuilt whenever a non-null checked
	 * skin is set.
	 */
	private Drawable checkedBackground = null;
	private int[] outerPadding = { 0, 0, 0, 0 };
	/**
	 * Left, top, right, bottom order, as applyItemPadding and setLevel read it.
	 */
	private int[] innerPadding = { 0, 0, 0, 0 };

	/**
	 * Existing padding of the last box passed through applyItemPadding; setLevel reuses it for all
	 * children.
	 */
	private int[] childPadding = { 0, 0, 0, 0 };

	public static final int GRAVITY_TOP_LEFT = 51;
	public static final int GRAVITY_TOP_CENTER = 49;
	public static final int GRAVITY_TOP_RIGHT = 53;
	public static final int GRAVITY_CENTER_LEFT = 19;
	public static final int GRAVITY_CENTER = 17;
	public static final int GRAVITY_CENTER_RIGHT = 21;
	public static final int GRAVITY_BOTTOM_LEFT = 83;
	public static final int GRAVITY_BOTTOM_CENTER = 81;
	public static final int GRAVITY_BOTTOM_RIGHT = 85;

	private LinearLayout wrapper = null;

	/**
	 * Kept in the same order as the child views added in addItem.
	 */
	public ArrayList<CheckItem> items;
	private CheckListener checkListener = null;
	/**
	 * Static, so it is computed once from skin border widths on the first addItem of any group; -1
	 * means not yet computed.
	 */
	private static int maxItemPadding = -1;
	public boolean attached = false;

	private View.OnFocusChangeListener focusListener;
	private CompoundButton.OnCheckedChangeListener checkedChangeListener;

	private Drawable checkedIcon;
	private Drawable uncheckedIcon;

	private boolean updating;// we only send checked events for user
								// interactions, not for property updates
	public TouchListener touchInterceptor;
	/**
	 * Last percent given to setLevel, reapplied by reset.
	 */
	private int paddingPercent;
	/**
	 * Read and written only through setEnabled2 and isEnabled2.
	 */
	private boolean autogrow = false;

	public CheckGroup(Context context) {
		super(context);

		// Attached only to boxes in addItem, so the cast to TextView holds; losing focus restores
		// the unchecked look even when the box is checked.
		class FocusHandler implements OnFocusChangeListener {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					applyCheckedStyle((TextView) v);
				} else {
					applyUncheckedStyle((TextView) v);
				}
			}
		}

		this.focusListener = new FocusHandler();

		// Finds its item through the tag set in addItem, restyles the box first, then notifies the
		// listener.
		class CheckedHandler implements CompoundButton.OnCheckedChangeListener {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				CheckItem item = (CheckItem) buttonView.getTag();

				if (isChecked) {
					applyCheckedStyle(item.checkBox);
				} else {
					applyUncheckedStyle(item.checkBox);
				}

				// The static accessors read the enclosing group's state from inside this local
				// class.
				if (!isUpdating(CheckGroup.this) && getCheckListener(CheckGroup.this) != null) {
					getCheckListener(CheckGroup.this).onItemChecked((CheckItem) buttonView.getTag());
				}
			}
		}
		this.checkedChangeListener = new CheckedHandler();
		autogrow = false;

		this.context = context;
		this.wrapper = new LinearLayout(context);
		this.groupParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.wrapperParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.items = new ArrayList<CheckItem>();

	}

	/**
	 * setItemWidth and setItemHeight read this orientation to decide which dimension is split
	 * among items.
	 */
	public void setGroupOrientation(int orientation) {
		super.setOrientation(orientation);
	}

	/**
	 * A null skin is ignored, so the checked skin cannot be cleared once set; the background is
	 * built here once, not per item.
	 */
	@Override
	public void setCheckedSkin(CellStyle skin) {
		if (skin != null) {
			this.checkedSkin = skin;
			this.checkedBackground = checkedSkin.createBackgroundDrawable();
		}
	}

	/**
	 * Null is accepted and turns applyUncheckedStyle into a no-op.
	 */
	@Override
	public void setUncheckedSkin(CellStyle skin) {
		this.uncheckedSkin = skin;
	}

	@Override
	public CellStyle getCheckedSkin() {
		return this.checkedSkin;
	}

	@Override
	public CellStyle getUncheckedSkin() {
		return this.uncheckedSkin;
	}

	/**
	 * Needs at least four entries; the wrapper and groupParams receive the insets, not this view.
	 */
	@Override
	public void setOuterPadding(int[] padding) {
		for (int i = 0; i < 4; i++) {
			outerPadding[i] = padding[i];
		}

		InsetsHelper.applyInsets(padding, wrapper, groupParams);
	}

	/**
	 * Only stored: it affects boxes added later through applyItemPadding and later setLevel calls.
	 */
	@Override
	public void setInnerPadding(int[] padding) {
		for (int i = 0; i < 4; i++) {
			innerPadding[i] = padding[i];
		}
	}

	/**
	 * Does nothing until a checked skin is set.
	 */
	public void applyCheckedStyle(TextView textView) {
		if (checkedSkin != null) {
			checkedSkin.applyStyle(textView);
			textView.setBackgroundDrawable(checkedBackground);
		}
	}

	/**
	 * Restores the item's own background found through the tag; a view without a CheckItem tag
	 * keeps its current background.
	 */
	public void applyUncheckedStyle(TextView textView) {
		if (uncheckedSkin != null) {

			uncheckedSkin.applyStyle(textView);
			
			CheckItem parentItem = (CheckItem) textView.getTag();
			if (parentItem != null) {
				textView.setBackgroundDrawable(parentItem.background);
			}
		}
	}

	/*
	 * Determine how much space is required for rendering the view based on the
	 * currently assigned skins.
	 */
	public int getMaxSkinSize() {

		// Starts at 0, so a missing skin adds nothing; border widths 2 and 3 give 3.
		int maxSize = 0;
		int imageSize = 0;

		if (uncheckedSkin != null) {
			imageSize = uncheckedSkin.getBorderWidth();

			if (imageSize >= maxSize) {
				maxSize = imageSize;
			}
		}

		if (checkedSkin != null) {
			imageSize = checkedSkin.getBorderWidth();

			if (imageSize >= maxSize) {
				maxSize = imageSize;
			}
		}

		return maxSize;
	}

	/**
	 * Adds the item padding and inner padding to the box's existing padding on each side; existing
	 * left 8, itemPadding 3 and inner left 5 give 16.
	 */
	private void applyItemPadding(CheckItem item, int itemPadding) {
		if (item != null) {
			childPadding[0] = item.checkBox.getPaddingLeft();
			childPadding[2] = item.checkBox.getPaddingRight();
			childPadding[1] = item.checkBox.getPaddingTop();
			childPadding[3] = item.checkBox.getPaddingBottom();
			
			int paddingLeft = childPadding[0] + (itemPadding + innerPadding[0]);
			int paddingTop = childPadding[1] + (itemPadding + innerPadding[1]);
			int paddingRight = childPadding[2] + (itemPadding + innerPadding[2]);
			int paddingBottom = childPadding[3] + (itemPadding + innerPadding[3]);

			item.checkBox.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

		}

	}

	/**
	 * Skins, icons and inner padding must be set before this call, because they are read only once
	 * per item here.
	 */
	public void addItem(CheckItem item) {
		if (maxItemPadding == -1) {
			maxItemPadding = getMaxSkinSize();
		}

		items.add(item);

		// Each call creates a fresh box, replacing any box the item already had.
		item.checkBox = new CheckBox(context);
		item.checkBox.setText(item.label);

		// description defaults to an empty string, so this branch hides the box only when null is
		// set explicitly.
		if (item.description != null) {
			item.checkBox.setContentDescription(item.description);
		} else {
			// hide from screen readers
			if (KonyMain.sdkVersion >= 16) {
				// setImportantForAccessibility exists only from API 16.
				item.checkBox.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			}
		}

		// Each item gets its own unchecked background rather than sharing one.
		if (uncheckedSkin != null) {
			item.background = uncheckedSkin.createBackgroundDrawable();

		}

		// Must come before applyUncheckedStyle and the listeners, which all find the item through
		// this tag.
		item.checkBox.setTag(item);
		item.checkBox.setOnCheckedChangeListener(this.checkedChangeListener);

		// The custom indicator is used when at least one icon is set; createStateDrawable fills in
		// the other state with a default image.
		if ((checkedIcon != null) || (uncheckedIcon != null)) {
			item.checkBox.setButtonDrawable(createStateDrawable());
		}

		item.checkBox.setOnFocusChangeListener(focusListener);

		applyUncheckedStyle(item.checkBox);

		applyItemPadding(item, maxItemPadding);

		addView(item.checkBox);
	}

	/**
	 * With false, rebuilds every item's background from the current unchecked skin, or null
	 * without one, and reapplies the unchecked look; true leaves items untouched.
	 */
	public void refreshSkins(boolean refreshSelection) {

		if (!refreshSelection) {

			int size = items.size();

			for (int i = 0; i < size; i++) {
				CheckItem item = items.get(i);
				if (item != null) {

					if (uncheckedSkin != null) {
						item.background = uncheckedSkin.createBackgroundDrawable();
					} else {
						item.background = null;
					}

					applyUncheckedStyle(item.checkBox);

				}
			}
		}
	}

	/**
	 * Skins, padding and the static maxItemPadding are kept for items added later.
	 */
	public void clearItems() {
		this.removeAllViews();
		this.items.clear();
	}

	/**
	 * Checks the first item whose value matches without notifying the listener; no match does
	 * nothing, and an already checked box fires no change event.
	 */
	public void checkItem(String value) {

		boolean found = false;
		CheckItem item = null;

		for (int i = 0; i < items.size(); i++) {
			item = items.get(i);

			if (item.value.equals(value)) {
				found = true;
				break;
			}

		}

		if (found) {
			updating = true;

			item.checkBox.setChecked(true);

			updating = false;
		}
	}

	public void setItemsEnabled(boolean enabled) {
		CheckItem item = null;
		for (int i = 0; i < items.size(); i++) {
			item = items.get(i);

			item.checkBox.setEnabled(enabled);
		}
	}

	public void setWrapperVisible(boolean visible) {
		wrapper.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setVisibilityAll(int visibility) {
		// Applies to both the group and its wrapper, unlike setWrapperVisible.
		setVisibility(visibility);
		wrapper.setVisibility(visibility);
	}

	public void setItemWeight(float weight) {
		// Zero width with a weight lets a parent LinearLayout share space by weight; it takes
		// effect once groupParams is assigned to the wrapper.
		groupParams.width = 0;
		groupParams.weight = weight;
	}

	public void setWrapperGravity(int gravity) {
		// Sets both where the wrapper sits in its parent and how the wrapper places this group.
		groupParams.gravity = gravity;
		wrapper.setGravity(gravity);
	}

	public void applyWrapperLayout() {
		wrapper.setLayoutParams(this.groupParams);
	}

	public void attachWrapper() {
		// The flag prevents adding this view to the wrapper twice, which Android rejects for a
		// view that already has a parent.
		if (attached) {
			return;
		}

		wrapper.setLayoutParams(this.groupParams);
		wrapper.addView(this, wrapperParams);

		attached = true;

	}

	/**
	 * After attachWrapper, callers put this view, not the group, into the hierarchy.
	 */
	public View getWrapperView() {
		return this.wrapper;
	}

	public void setCheckListener(CheckListener listener) {
		this.checkListener = listener;
	}

	/**
	 * Clears the shared checked background's callback before recycling it, then drops item
	 * backgrounds and the touch interceptor.
	 */
	public void release() {
		if (checkedBackground != null) {
			checkedBackground.setCallback(null);
			CellStyle.recycleDrawable(this.checkedBackground);
		}

		if (items != null) {

			int size = items.size();

			for (int i = 0; i < size; i++) {
				CheckItem item = items.get(i);
				if (item != null) {

					item.background = null;
				}
			}
		}

		this.touchInterceptor = null;

	}

	/*
	 * CheckGroup allows users to set custom indicator icons for checked and
	 * unchecked states
	 * 
	 */

	public void setCheckedIcon(String checkedIcon) {
		// Affects only items added afterwards, since addItem builds the state drawable.
		this.checkedIcon = CellStyle.loadDrawable(checkedIcon);
	}

	public void setUncheckedIcon(String uncheckedIcon) {
		this.uncheckedIcon = CellStyle.loadDrawable(uncheckedIcon);
	}

	/**
	 * Builds a new drawable per call; the checked state is added first so it matches before the
	 * negated unchecked state.
	 */
	public Drawable createStateDrawable() {

		StateListDrawable drawable = new StateListDrawable();

		if (checkedIcon != null) {
			drawable.addState(new int[] { android.R.attr.state_checked }, checkedIcon);
		} else {
			drawable.addState(new int[] { android.R.attr.state_checked }, KonyMain.getActContext().getImageDrawable("btn_check_on.png"));
		}

		if (uncheckedIcon != null) {
			drawable.addState(new int[] { -android.R.attr.state_checked }, uncheckedIcon);
		} else {
			drawable.addState(new int[] { -android.R.attr.state_checked }, KonyMain.getActContext().getImageDrawable("btn_check_off.png"));
		}

		return drawable;
	}

	/*
	 * Removes any currently selected options
	 * 
	 */

	public void clearChecked() {
		// Unchecks only boxes that are checked, with updating set so the listener is not told.
		updating = true;
		CheckItem item;
		for (int i = 0; i < items.size(); i++) {
			item = items.get(i);
			if (item.checkBox.isChecked()) {
				item.checkBox.setChecked(false);
			}
		}

		updating = false;
	}

	/*
	 * Returns all checked items
	 * 
	 */

	public Object[] getCheckedItems() {
		// Keeps item order; the array holds CheckItem objects and is empty when nothing is
		// checked.
		ArrayList<CheckItem> checkedItems = new ArrayList<CheckItem>();
		CheckItem item;
		for (int i = 0; i < items.size(); i++) {
			item = items.get(i);
			if (item.checkBox.isChecked()) {
				checkedItems.add(item);
			}
		}

		return checkedItems.toArray();
	}

	/**
	 * Reruns the skin setters so the shared checked background is rebuilt; item backgrounds are
	 * rebuilt only while the group lacks focus.
	 */
	public void refreshAll() {
		setUncheckedSkin(uncheckedSkin);
		setCheckedSkin(checkedSkin);

		if (this.isFocused()) {
			refreshSkins(true);
		} else {
			refreshSkins(false);
		}

	}

	/**
	 * Horizontal groups split the width by integer division, so 300 over 4 items gives 75 each;
	 * vertical groups give every box the full width.
	 */
	public void setItemWidth(int itemWidth) {
		groupParams.width = itemWidth;
		int count = items.size();

		if (getOrientation() == LinearLayout.HORIZONTAL) {
			for (int i = 0; i < count; i++) {
				items.get(i).checkBox.setWidth(itemWidth / count);
			}
		} else {
			for (int i = 0; i < count; i++) {
				items.get(i).checkBox.setWidth(itemWidth);
			}
		}

	}

	/**
	 * Mirrors setItemWidth: vertical groups split the height, horizontal ones give every box the
	 * full height.
	 */
	public void setItemHeight(int itemHeight) {
		groupParams.height = itemHeight;
		int count = items.size();

		if (getOrientation() == LinearLayout.VERTICAL) {
			for (int i = 0; i < count; i++) {
				items.get(i).checkBox.setHeight(itemHeight / count);
			}
		} else {
			for (int i = 0; i < count; i++) {
				items.get(i).checkBox.setHeight(itemHeight);
			}
		}
	}

	/**
	 * A label makes the group focusable and announced; null hides it from accessibility on API
	 * 16+, or blanks its description on older versions.
	 */
	public void setAccessibilityLabel(String label) {

		if (label != null) {
			setContentDescription(label);
			if (KonyMain.sdkVersion >= 16) {
				setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			}
			
			setFocusable(true);
		} else {
			if (KonyMain.sdkVersion >= 16) {
				setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			} else {
				setContentDescription("");
			}
			
			setFocusable(false);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// let the interceptor see every touch event
		if (touchInterceptor != null) {
			// The interceptor only observes; its result is ignored and the default interception
			// decision is returned.
			touchInterceptor.onTouch(event);
		}

		return super.onInterceptTouchEvent(event);
	}

	public void setTouchInterceptor(TouchListener callback) {
		this.touchInterceptor = callback;
	}

	// base percent
	public void reset() {
		this.setLevel(this.paddingPercent);
	}

	/**
	 * Scales inner padding by percent with integer division, then adds maxItemPadding and the
	 * stored child padding; inner left 10 at 50, with 2 and 8, gives 15.
	 */
	public void setLevel(int percent) {
		this.paddingPercent = percent;

		int[] adjustedPadding = { 0, 0, 0, 0 };

		adjustedPadding[0] = (innerPadding[0] * percent) / 100;
		adjustedPadding[1] = (innerPadding[1] * percent) / 100;
		adjustedPadding[2] = (innerPadding[2] * percent) / 100;
		adjustedPadding[3] = (innerPadding[3] * percent) / 100;

		adjustedPadding[0] += (maxItemPadding + childPadding[0]);
		adjustedPadding[1] += (maxItemPadding + childPadding[1]) ;
		adjustedPadding[2] += (maxItemPadding + childPadding[2]) ;
		adjustedPadding[3] += (maxItemPadding + childPadding[3]) ;
		
		
		this.setChildrenPadding(adjustedPadding);
	}

	 /**
	  * Applies the same four values to every direct child; the array needs at least four entries.
	  */
	 public void setChildrenPadding(int[] padding) {

		 for (int i = 0; i < this.getChildCount(); i++) {
	
			 this.getChildAt(i).setPadding(padding[0], padding[1], padding[2], padding[3]);
		 }
	
	 }

	/**
	 * Only sets the autogrow flag; the view's enabled state is not changed.
	 */
	public void setEnabled2(boolean enabled) {
		this.autogrow = enabled;
	}

	public boolean isEnabled2() {
		return autogrow;
	}

	public static interface CheckListener {
		public void onItemChecked(CheckItem item);

	}

	/**
	 * A non-static inner class, so instances are created through a group; addItem fills checkBox
	 * and background.
	 */
	public class CheckItem {
		public String value;
		public String label;
		public String description = "";
		public Drawable background = null;
		public CheckBox checkBox;

		public CheckItem(String value, String label) {
			this.value = value;
			this.label = label;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String toString() {
			return this.label.toString();
		}
	}

	/*
	 * API 21+ only
	 * 
	 * @see android.view.View#setElevation(float)
	 */
	@Override
	public void setElevation(float z) {

		// Forwards elevation to each item's box instead of the group itself, skipping items
		// without a box.
		int size = items.size();

		for (int i = 0; i < size; i++) {
			CheckBox cb = items.get(i).checkBox;
			if (cb != null) {
				cb.setElevation(z);
			}
		}
	}

	/*
	 * API 21+ only
	 * 
	 * @see android.view.View#setOutlineProvider(android.view.ViewOutlineProvider)
	 */

	@Override
	public void setOutlineProvider(ViewOutlineProvider provider) {

		// Forwards the provider to each item's box instead of the group itself, skipping items
		// without a box.
		int size = items.size();

		for (int i = 0; i < size; i++) {
			CheckBox cb = items.get(i).checkBox;
			if (cb != null) {
				cb.setOutlineProvider(provider);
			}
		}

	}

	/**
	 * Lets the local handler classes read private state through the group passed in.
	 */
	public static boolean isUpdating(CheckGroup group) {
		return group.updating;
	}

	public static CheckListener getCheckListener(CheckGroup group) {
		return group.checkListener;
	}

}
