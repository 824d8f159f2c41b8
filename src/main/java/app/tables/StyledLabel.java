/*
 * A text view that lives inside its own LinearLayout wrapper. Size, margin, weight and gravity go
 * to the wrapper's layout params, while padding, text and colors apply to the label itself. Skins
 * are turned into background drawables when they are set, and refreshState later installs them.
 * That is either a plain background or a StateListDrawable with a matching ColorStateList, with a
 * separate link-style path once applyDefaultStyle has marked the label underlined. The wrapper
 * only picks up containerParams when addToContainer or layoutContainer runs, so those calls must
 * follow the size setters. Layout, size changes and every draw push line count, letter spacing,
 * strike-through and font metrics to an optional PropertyCallback, and applyProperties reads the
 * same keys back from a LuaTable.
 */
package app.tables;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer.DrawableContainerState;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * setEnabled2 and isEnabled2 only store and return a flag, and setLevel rescales the padding as a
 * percentage of the values given to setPaddings.
 */
public class StyledLabel extends TextView implements View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener, ScrollBase, Toggleable {

	public static final String LABEL_TYPE = "KonyLabel";
	private CellStyle skin = null;
	private CellStyle focusedSkin = null;
	/**
	 * padding is the working copy that setLevel rescales; basePadding keeps the unscaled values so
	 * repeated scaling never compounds.
	 */
	private Rect padding = null;
	private Rect basePadding = null;
	private LinearLayout container;
	private LayoutParams containerParams;
	private LayoutParams labelParams;
	private boolean underlined;
	private Rect margin = null;
	/**
	 * enabledBackground comes from the skin and pressedBackground from the focused skin; the two
	 * focused drawables below replace them only in link mode.
	 */
	private Drawable enabledBackground;
	private Drawable pressedBackground;
	private Drawable focusedBackground;
	private Drawable focusedPressedBackground;
	public PropertyCallback callback = null;
	/**
	 * When true, applyBackgroundAndColor takes the state-list path, provided a pressed drawable
	 * exists.
	 */
	private boolean duplicateParentState = false;

	public static final int GRAVITY_TOP_LEFT = android.view.Gravity.TOP | android.view.Gravity.LEFT;
	public static final int GRAVITY_TOP_CENTER = android.view.Gravity.TOP | android.view.Gravity.CENTER_HORIZONTAL;
	public static final int GRAVITY_TOP_RIGHT = android.view.Gravity.TOP | android.view.Gravity.RIGHT;
	public static final int GRAVITY_CENTER_LEFT = android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.LEFT;
	public static final int GRAVITY_CENTER = android.view.Gravity.CENTER;
	public static final int GRAVITY_CENTER_RIGHT = android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.RIGHT;
	public static final int GRAVITY_BOTTOM_LEFT = android.view.Gravity.BOTTOM | android.view.Gravity.LEFT;
	public static final int GRAVITY_BOTTOM_CENTER = android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL;
	public static final int GRAVITY_BOTTOM_RIGHT = android.view.Gravity.BOTTOM | android.view.Gravity.RIGHT;

	public static final int MODE_NONE = 0;
	public static final int MODE_FIRST = 1;
	public static final int MODE_SECOND = 2;
	public static final int MODE_THIRD = 3;

	/**
	 * Reused on every getFontMetricsTable call, so callers holding the returned table see its
	 * values overwritten.
	 */
	private LuaTable metricsTable = new LuaTable();

	/**
	 * Replaced wholesale by applyProperties; notifyStateChanged then writes into whichever table
	 * is current.
	 */
	public LuaTable stateTable = new LuaTable();

	/**
	 * Guards addToContainer, because adding a view that already has a parent makes addView throw.
	 */
	public boolean attached = false;
	
	/**
	 * Set by setFillHeight and checked by setContainerMinHeight, which does nothing while this is
	 * false.
	 */
	private boolean fixedHeight;
	
	private ValueCallback2 menuListener = null;
	private Vector<MenuItem2> menuItems = null;

	/**
	 * Integer.MAX_VALUE means no limit; otherwise it caps the line count reported to the callback.
	 */
	private int maxLines = Integer.MAX_VALUE;
	
	private boolean selectable = false;

	public StyledLabel(Context ctx) {
		super(ctx);
		container = new LinearLayout(ctx);
		containerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// The drawing cache is turned on only above SDK level 14.
		if (KonyMain.sdkVersion > 14) {
			setDrawingCacheEnabled(true);
		}

		// With accessibility enabled on SDK levels below 16 the label becomes focusable;
		// setAccessibilityInfo can override this later.
		AccessibilityManager manager = (AccessibilityManager) KonyMain.getAppContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
		if (manager.isEnabled()) {
			if (KonyMain.sdkVersion < 16) {
				setFocusable(true);
			}
		}
	}

	/**
	 * Sets the normal skin of the label
	 * 
	 * @param style The style to apply
	 */
	public void setSkin(CellStyle style) {
		// Only builds the drawable; nothing is shown until refreshState installs it.
		skin = style;
		if (skin != null) {
			enabledBackground = skin.createDrawable(true);
		} else {
			enabledBackground = null;
		}
	}

	public CellStyle getSkin() {
		return skin;
	}

	/**
	 * Sets the focused skin of the label
	 * 
	 * @param style	the style to apply
	 */
	public void setFocusedSkin(CellStyle style) {
		focusedSkin = style;
		if (focusedSkin != null) {
			// A SkinDrawable made for the pressed or focused state is told to use padding, unlike
			// the enabled drawable built by setSkin.
			pressedBackground = focusedSkin.createBackgroundDrawable();
			if (pressedBackground instanceof SkinDrawable) {
				((SkinDrawable)pressedBackground).setUsePadding(true);
			}
		} else {
			pressedBackground = null;
		}
	}

	/**
	 * Applies margin on the label. Expects an array of margins
	 * @param margins to be applied on left, top, right, bottom sequence
	 */
	public void setMargin(int[] margins) {
		// Expects at least four entries in left, top, right, bottom order. The stored Rect is
		// reused by setContainerMinHeight, while the insets go straight onto the wrapper.
		margin = new Rect();
		margin.left = margins[0];
		margin.top = margins[1];
		margin.right = margins[2];
		margin.bottom = margins[3];
		InsetsHelper.applyInsets(margins, container, containerParams);
	}

	/**
	 * Applies padding on the label. Expects an array of paddings
	 */
	public void setPaddings(int[] paddings) {
		// padding and basePadding are distinct Rects, so setLevel can rewrite padding from
		// basePadding without losing the originals.
		padding = new Rect();
		padding.left = paddings[0];
		padding.top = paddings[1];
		padding.right = paddings[2];
		padding.bottom = paddings[3];

		basePadding = new Rect();
		basePadding.left = paddings[0];
		basePadding.top = paddings[1];
		basePadding.right = paddings[2];
		basePadding.bottom = paddings[3];
	}

	/**
	 * Refreshes the state of the label
	 */
	public void refreshState() {
		// Link-mode labels use the focused drawables and a blue fallback color; others use the
		// skin backgrounds and a black fallback.
		if (underlined) {
			applyBackgroundFallback();
		} else {
			applyBackgroundAndColor();
		}
		// Runs after the backgrounds so the text style matches the current focus and press state.
		updateDrawableState();
	}

	/**
	 * Sets the label
	 * @param text to be set as label
	 */
	public void setLabelText(String text) {
		if (skin != null) {
			// The skin may decorate the text, for example by adding spans, before it is set.
			setText(skin.decorateText(text));
		} else {
			setText(text);
		}
		requestLayout();
		invalidate();
	}

	/**
	 * Sets the localized text
	 * @param text to set
	 */
	public void setLocalizedText(String text) {
		CellStyle style = skin;
		// While focused, the focused skin decorates the text instead of the normal one.
		if (hasFocus()) {
			style = focusedSkin;
		}
		if (style != null) {
			setText(style.decorateText(text));
		} else {
			setText(text);
		}
	}

	/**
	 * Turns the label into a clickable, blue, underlined link
	 */
	public void applyDefaultStyle() {
		// Only sets the flag and color; the link backgrounds and underline appear on the next
		// refreshState or drawable state change.
		setClickable(true);
		setTextColor(Color.BLUE);
		underlined = true;
	}

	/**
	 * Gets the label's text
	 * @return the label's text
	 */
	public String getTextString() {
		return super.getText().toString();
	}

	/**
	 * sets the background used instead of the normal one while the label is shown as a link
	 * @param skinName name of the skin
	 */
	public void setFocusedSkinName(String skinName) {
		// Resolves to null when no style exists for the name, and then applyBackgroundFallback
		// keeps the skin's drawable.
		focusedBackground = ThemeManager.getStyle(skinName) != null ? ThemeManager.getStyle(skinName).createBackgroundDrawable() : null;
		if (focusedBackground == null) {
		}
	}

	/**
	 * sets the background used instead of the pressed one while the label is shown as a link
	 * @param skinName name of the skin
	 */
	public void setFocusedPressedSkinName(String skinName) {
		focusedPressedBackground = ThemeManager.getStyle(skinName) != null ? ThemeManager.getStyle(skinName).createBackgroundDrawable() : null;
		if (focusedPressedBackground == null) {
		}
	}

	/**
	 * Sets the visibility of the label
	 * @param visibility of the label
	 */
	public void setContainerVisibility(int visibility) {
		// The label itself is only ever VISIBLE or GONE, while the wrapper gets the raw value. For
		// example, INVISIBLE leaves the wrapper INVISIBLE and holding its space, with the label
		// GONE inside it.
		setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
		container.setVisibility(visibility);
	}

	/**
	 * Sets the visibility to the label parent
	 * @param type of the parent 
	 * @param visibility of the label
	 */
	public void setVisibilityFor(int type, int visibility) {
		// A type of -1 uses the same VISIBLE-or-GONE mapping as setContainerVisibility; any other
		// type passes the value through to the label unchanged.
		if (type == -1) {
			setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
		} else {
			setVisibility(visibility);
		}
		container.setVisibility(visibility);
	}

	/**
	 * Sets the weight for the label
	 * @param weight to be set to label
	 */
	public void setWeight(float weight) {
		// A zero width with a weight lets a horizontal LinearLayout parent share the free space by
		// weight.
		containerParams.width = 0;
		containerParams.weight = weight;
	}

	/**
	 * Indicates whether label width fills the parent or wraps the content
	 * @param fill value 
	 */
	public void setFillWidth(boolean fill) {
		// Width applies to both the wrapper and the label, so the label can stretch across the
		// wrapper.
		containerParams.width = fill ? LayoutParams.FILL_PARENT : LayoutParams.WRAP_CONTENT;
		labelParams.width = fill ? LayoutParams.FILL_PARENT : LayoutParams.WRAP_CONTENT;
	}

	/**
	 * Indicates whether label height fills the parent or wraps the content
	 * @param fill value
	 */
	public void setFillHeight(boolean fill) {
		labelParams.height = fill ? LayoutParams.FILL_PARENT : LayoutParams.WRAP_CONTENT;
		fixedHeight = fill;
	}

	/**
	 * Sets the gravity for the container
	 * @param gravity
	 */
	public void setContainerGravity(int gravity) {
		containerParams.gravity = gravity;
		container.setGravity(gravity);
	}
	
	public void setSelectableText(boolean isSelectable) {
		// setTextIsSelectable exists from API 11; on a disabled label the request is ignored.
		if (KonyMain.sdkVersion >= 11 && isEnabled()) {
			setTextIsSelectable(isSelectable);
		}
	}

	/**
	 * Layouts the container
	 */
	public void layoutContainer() {
		// Reapplies state and params without adding the label, for a label that is already
		// attached.
		refreshState();
		container.setLayoutParams(containerParams);
		container.setTag(this);
	}

	public void addToContainer() {
		if (attached) {
			return;
		}
		// labelParams control the label within the wrapper; containerParams control the wrapper
		// within its parent.
		container.addView(this, labelParams);
		refreshState();
		container.setLayoutParams(containerParams);
		container.setTag(this);
		attached = true;
	}

	/**
	 * Returns the container for the label
	 */
	public View getContainer() {
		return container;
	}

	/**
	 * Resets the state of the label
	 */
	public void resetState() {
		// Clears the wrapper's background, not the label's own, and drops both skin drawables
		// until setSkin or setFocusedSkin rebuild them.
		container.setBackgroundDrawable(null);
		enabledBackground = null;
		pressedBackground = null;

		if (callback != null) {
			callback.onPropertySet(PropertyKeys.FONT_METRICS, null);
		}
	}

	public void setEnabledState(boolean enabled) {
		setEnabled(enabled);
	}

	@Override
	public void drawableStateChanged() {
		super.drawableStateChanged();
		// Only link-mode labels restyle text on every press or focus change; others do so only
		// through refreshState.
		if (underlined) {
			updateDrawableState();
		}
	}

	private void updateDrawableState() {
		// Pressing counts as focus only in link mode; a plain label reacts to focus alone.
		if (isFocused() || (isPressed() && underlined)) {
			if (underlined) {
				if (focusedSkin != null) {
					focusedSkin.applyStyleNoColor(this);
				} else {
					// Without a focused skin, the whole text is underlined. A Spannable gets one
					// UnderlineSpan unless it already has one, and plain text is replaced through
					// setTextKeepState so the selection state survives.
					CharSequence orig = getText();
					if (orig instanceof Spannable) {
						Spannable text = (Spannable)orig;
						UnderlineSpan[] spans = text.getSpans(0, orig.length(), UnderlineSpan.class);
						if (spans == null || spans.length == 0) {
							text.setSpan(new UnderlineSpan(), 0, orig.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						}
					} else {
						setTextKeepState(CellStyle.underlineText(orig.toString()));
					}
				}
			} else {
				// A focused plain label that is also pressed keeps its current styling.
				if (!isPressed()) {
					if (skin != null) {
						skin.applyStyleNoColor(this);
					} else {
						CellStyle.applyDefaultText(this, false);
					}
				}
			}
		} else {
			if (underlined) {
				if (skin != null) {
					skin.applyStyleNoColor(this);
				} else {
					// The unfocused link case is the only one that passes true to
					// applyDefaultText.
					CellStyle.applyDefaultText(this, true);
				}
			} else {
				if (skin != null) {
					skin.applyStyleNoColor(this);
				} else {
					CellStyle.applyDefaultText(this, false);
				}
			}
		}

	}

	/**
	 * Applies background and style
	 */
	private void applyBackgroundAndColor() {
		// The padding offset is applied whenever both exist, even on the plain background path.
		if (padding != null && enabledBackground != null) {
			if (enabledBackground instanceof SkinDrawable) {
				((SkinDrawable) enabledBackground).setPaddingOffset(padding);
			}
		}

		// The state-list path is used only when the parent state is duplicated and a pressed
		// drawable exists.
		if (duplicateParentState && pressedBackground != null) {
			if (padding != null) {
				if (enabledBackground instanceof SkinDrawable) {
					((SkinDrawable) enabledBackground).setPaddingOffset(padding);
				}
				if (pressedBackground instanceof SkinDrawable) {
					((SkinDrawable) pressedBackground).setPaddingOffset(padding);
				}
			}
			StateListDrawable image = new StateListDrawable();
			// StateListDrawable picks the first matching entry, so focused wins over
			// pressed-enabled, which wins over plain enabled.
			image.addState(FOCUSED_STATE_SET, pressedBackground);
			image.addState(PRESSED_ENABLED_STATE_SET, pressedBackground);
			image.addState(ENABLED_STATE_SET, enabledBackground);
			setBackgroundDrawable(image);
			// Constant size makes the drawable report one size across states, so switching states
			// does not change the measured size.
			DrawableContainerState dcs = (DrawableContainerState) image.getConstantState();
			dcs.setConstantSize(true);
			int[][] states = new int[][] {
					FOCUSED_STATE_SET,
					PRESSED_ENABLED_STATE_SET,
					ENABLED_STATE_SET
			};
			// Colors run parallel to the states array; a missing skin falls back to black.
			int[] colors = new int[] {
					focusedSkin != null ? focusedSkin.getTextColor() : Color.BLACK,
					focusedSkin != null ? focusedSkin.getTextColor() : Color.BLACK,
					skin != null ? skin.getTextColor() : Color.BLACK
			};
			ColorStateList sl = new ColorStateList(states, colors);
			setTextColor(sl);
		} else {
			setBackgroundDrawable(enabledBackground);
			if (padding != null) {
				// A copy is passed so the stored padding stays intact when a SkinDrawable writes
				// its own padding into the Rect.
				Rect newPadding = new Rect(padding);
				if (enabledBackground instanceof SkinDrawable) {
					((SkinDrawable) enabledBackground).getPadding(newPadding);
				}
				setPadding(newPadding.left, newPadding.top, newPadding.right, newPadding.bottom);
			}
			if (skin != null) {
				setTextColor(skin.getTextColor());
			} else {
				setTextColor(Color.BLACK);
			}
		}
	}

	/**
	 * Applies the backgrounds and text colors used while the label is shown as a link
	 */
	private void applyBackgroundFallback() {
		// In link mode the named focused drawables replace the enabled and pressed skin drawables,
		// but only when they were found.
		Drawable backgroundDrawable = enabledBackground;
		Drawable pressedDrawable = pressedBackground;

		if (focusedBackground != null) {
			backgroundDrawable = focusedBackground;
		}
		if (focusedPressedBackground != null) {
			pressedDrawable = focusedPressedBackground;
		}

		if (padding != null) {
			if (backgroundDrawable instanceof SkinDrawable) {
				((SkinDrawable) backgroundDrawable).setPaddingOffset(padding);
			}
			if (pressedDrawable instanceof SkinDrawable) {
				((SkinDrawable) pressedDrawable).setPaddingOffset(padding);
			}
		}

		if (pressedDrawable != null) {
			StateListDrawable image = new StateListDrawable();
			image.addState(FOCUSED_STATE_SET, pressedDrawable);
			image.addState(PRESSED_ENABLED_STATE_SET, pressedDrawable);
			image.addState(ENABLED_STATE_SET, backgroundDrawable);
			setBackgroundDrawable(image);
			DrawableContainerState dcs = (DrawableContainerState) image.getConstantState();
			dcs.setConstantSize(true);
		} else {
			setBackgroundDrawable(null);
			setBackgroundDrawable(backgroundDrawable);
			// Explicit padding is needed only for non-skin drawables, since a SkinDrawable already
			// received the padding offset above.
			if (padding != null && !(backgroundDrawable instanceof SkinDrawable)) {
				setPadding(padding.left, padding.top, padding.right, padding.bottom);
			}
		}
		int[][] states = new int[][] {
				FOCUSED_STATE_SET,
				PRESSED_ENABLED_STATE_SET,
				ENABLED_STATE_SET
		};
		int[] colors = new int[] {
				focusedSkin != null ? focusedSkin.getTextColor() : Color.BLACK,
				focusedSkin != null ? focusedSkin.getTextColor() : Color.BLACK,
				skin != null ? skin.getTextColor() : Color.BLUE
		};
		ColorStateList sl = new ColorStateList(states, colors);
		setTextColor(sl);

	}

	/**
	 * Sets the minimum height of the container.
	 * No changes are applied unless the label fills its parent's height
	 */
	public void setContainerMinHeight(int minHeight) {
		if (!fixedHeight) {
			return;
		}
		int h = minHeight;
		if (margin != null) {
			// The stored margin is passed in left, top, right, bottom order, the same order
			// setMargin received.
			h =  InsetsHelper.subtractInsets(h, new int[]{margin.left,margin.top,margin.right,margin.bottom});
		}
		// Skips the layout pass when the measured height already equals the target.
		if (getMeasuredHeight() == h) {
			return;
		}

		container.setMinimumHeight(h);
		container.requestLayout();
	}
	
	/**
	 * Sets the menu listener
	 * @param listener notified when a menu item is clicked
	 */
	public void setMenuListener(ValueCallback2 listener) {
		menuListener = listener;
	}
	
	/**
	 * Sets the menu items for the label
	 * @param items for the menu
	 */
	public void setMenuItems(Vector<MenuItem2> items) {
		menuItems = items;
		// A null list leaves any earlier listener in place, but onCreateContextMenu then builds an
		// empty menu.
		if (menuItems != null) {
			setOnCreateContextMenuListener(this);
		}
	}
	
	/**
	 * Callback for menu item click
	 */
	public boolean onMenuItemClick(MenuItem item) {
		if (menuListener == null || menuItems == null) {
			return false;
		}
		for (MenuItem2 menuItem : menuItems) {
			// Ids are matched by the hash code of the menu id, as in onCreateContextMenu. If two
			// ids share a hash, the first in the list wins.
			if (item.getItemId() == menuItem.getMenuId().hashCode()) {
				menuListener.onResult(menuItem);
				return true;
			}
		}
		return false;
	}

	/**
	 * Callback for creating context menu on label long click
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The menu is rebuilt on each long press, and items whose isEnabled is false are left out.
		menu.clear();
		if (menuItems == null) {
			return;
		}
		for (MenuItem2 menuItem : menuItems) {
			if (!menuItem.isEnabled()) {
				continue;
			}
			android.view.MenuItem item = menu.add(0, menuItem.getMenuId().hashCode(), 0, menuItem.getTitle());
			item.setOnMenuItemClickListener(this);
		}
	}

	/**
	 * Sets the text gravity of the label
	 * @param text gravity constant
	 */
	public void setTextGravity(int gravity) {
		setGravity(gravity);
	}

	/**
	 * Sets the height of the label container
	 */
	@Override
	public void setHeight(int height) {
		// Only the wrapper's params change, and super is not called. The height takes effect when
		// layoutContainer or addToContainer reapplies containerParams.
		containerParams.height = height;
	}

	/**
	 * Sets the width of the label
	 */
	@Override
	public void setWidth(int width) {
		// Width goes to both the wrapper params and the label, unlike setHeight.
		containerParams.width = width;
		super.setWidth(width);
	}

	/**
	 * Re-applies the current skins and refreshes the state
	 */
	public void applyStyles() {
		// Rebuilds both drawables from the current skins before reinstalling them.
		setSkin(skin);
		setFocusedSkin(focusedSkin);
		refreshState();
	}

	public void setAccessibilityInfo(String text, int accHidden) {
		if (KonyMain.sdkVersion > 3) {
			// 0 makes the label unfocusable, 1 makes it focusable, and any other value leaves
			// focusability unchanged.
			if (accHidden == 0) {
				setFocusable(false);
			} else if (accHidden == 1) {
				setFocusable(true);
			}

			if (text != null) {
				setContentDescription(text);
				if (KonyMain.sdkVersion >= 16) {
					setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				}
			} else {
				// With null text, API 16 and up mark the label not important for accessibility;
				// older levels clear the description instead.
				if (KonyMain.sdkVersion >= 16) {
					setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				} else {
					setContentDescription("");
				}
			}
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The line count can change with width, so it is reported again after a resize.
		notifyLineCount();
	}

	public void setCallback(PropertyCallback callback) {
		this.callback = callback;
		// Pushes the current state immediately, so a new callback does not wait for the next draw.
		notifyStateChanged();
	}

	public void setDuplicateParentState(boolean isDuplicate) {
		duplicateParentState = isDuplicate;
		// Applied to both the wrapper and the label; the stored flag also selects the state-list
		// background path.
		container.setDuplicateParentStateEnabled(isDuplicate);
		setDuplicateParentStateEnabled(isDuplicate);
	}

	public void setLineLimit(Double maxLines, Double ellipsis) {
		int oldMaxLines = this.maxLines;
		// A null or non-positive limit removes the limit. Ellipsis 0, 1 or 2 gives an end
		// ellipsis, and null defaults to 3, which gives none. For example, (2.0, 1.0) gives two
		// lines ending in an ellipsis, while (2.0, null) gives two lines without one.
		int lines = maxLines != null ? maxLines.intValue() : 0;
		if (lines > 0) {
			setMaxLines(lines);
			int ellipsize = ellipsis != null ? ellipsis.intValue() : 3;
			if (ellipsize == 0 || ellipsize == 1 || ellipsize == 2) {
				setEllipsize(TextUtils.TruncateAt.END);
			} else {
				setEllipsize(null);
			}
			this.maxLines = lines;
		} else {
			this.maxLines = Integer.MAX_VALUE;
			setMaxLines(Integer.MAX_VALUE);
			setEllipsize(null);
		}
		
		// Reports the line count only when the effective limit changed.
		if (this.maxLines != oldMaxLines) {
			notifyLineCount();
		}
	}
	
	private void notifyLineCount() {
		int count = getLineCount();
		// The reported count is capped by the limit: five laid-out lines with maxLines 3 reports
		// 3.
		if (maxLines < count) {
			count = maxLines;
		}
		if (callback != null) {
			callback.onPropertySet(PropertyKeys.LINE_COUNT, CommonUtil.getCachedDouble(count));
		}
	}
	
	public void setLineSpacingValue(Double spacing) {
		// Spacing is converted from dp, clamped so it is never negative, and added as extra space
		// with a multiplier of 1.
		int value = spacing != null ? CellStyle.dpToPx(spacing.intValue()) : 0;
		if (value < 0) {
			value = 0;
		}
		setLineSpacing(value, 1.0f);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		notifyLineCount();
	}

	public void setLetterSpacingValue(Double spacing) {
		if (KonyMain.sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			// Letter spacing is set in ems, the pixel spacing divided by the text size. If dpToPx
			// turns 2 into 4 px and the text size is 16 px, the spacing is 0.25.
			setLetterSpacing((float)ratio(CellStyle.dpToPx(spacing.intValue()), (int)getTextSize()));
		}
	}

	public Double getLetterSpacingValue() {
		if (KonyMain.sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			// Reverses setLetterSpacingValue: ems times text size gives pixels, which are
			// truncated and converted back. Returns null below Lollipop.
			return Double.valueOf(scaleToInt(getLetterSpacing(), getTextSize()));
		}
		return null;
	}

	public LuaTable getFontMetricsTable() {
		// Metrics are in pixels from the label's current paint, alongside line height and text
		// size.
		Paint.FontMetrics m = getPaint().getFontMetrics();
		metricsTable.setTable("ascent", (double)m.ascent);
		metricsTable.setTable("top", (double)m.top);
		metricsTable.setTable("descent", (double)m.descent);
		metricsTable.setTable("bottom", (double)m.bottom);
		metricsTable.setTable("leading", (double)m.leading);
		metricsTable.setTable("lineHeight", (double)getLineHeight());
		metricsTable.setTable("fontSize", (double)getTextSize());
		return metricsTable;
	}

	public void setStrikeThrough(boolean isStrikeThrough) {
		if (isStrikeThrough) {
			setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			// Clears only the strike-through bit and leaves the other paint flags alone.
			setPaintFlags(getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
		}
	}

	public boolean isStrikeThrough() {
		if ((getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) == Paint.STRIKE_THRU_TEXT_FLAG) {
			return true;
		}
		return false;
	}

	public static float ratio(int nominal, int total) {
		// Float division keeps the fraction: 4 and 16 give 0.25. A zero total gives Infinity, or
		// NaN when nominal is also zero, rather than an exception.
		float ratio = (float)nominal / (float)total;
		return (ratio);
	}

	public static int scaleToInt(float extent, float factor) {
		float result = extent * factor;
		// The product is truncated toward zero before pxToDp, so 3.9 px is passed as 3.
		return (CommonUtil.pxToDp((int)result));
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Every draw pushes the state table and font metrics to the callback.
		notifyStateChanged();
	}

	private void notifyStateChanged() {
		if (callback != null) {
			// The letter spacing stored here is null below Lollipop.
			stateTable.setTable(PropertyKeys.LETTER_SPACING, getLetterSpacingValue());
			stateTable.setTable(PropertyKeys.STRIKE_THROUGH, isStrikeThrough());
			callback.onPropertySet(PropertyKeys.STATE_TABLE, stateTable);
			callback.onPropertySet(PropertyKeys.FONT_METRICS, getFontMetricsTable());
		}
	}

	public void applyProperties(LuaTable stateTable) {
		// Keys holding LuaNil.nil are skipped, as are values that coerceValue turns into null. The
		// casts expect Double for both spacings and Boolean for strike-through.
		this.stateTable = stateTable;
		Object temp;
		if ((temp = stateTable.getTable(PropertyKeys.LETTER_SPACING)) != LuaNil.nil) {
			Object val = CommonUtil.coerceValue(temp, 1);
			if (val != null) {
				setLetterSpacingValue((Double) val);
			}
		}

		if ((temp = stateTable.getTable(PropertyKeys.LINE_SPACING)) != LuaNil.nil) {
			Object val = CommonUtil.coerceValue(temp, 1);
			if (val != null) {
				setLineSpacingValue((Double) val);
			}
		}

		if ((temp = stateTable.getTable(PropertyKeys.STRIKE_THROUGH)) != LuaNil.nil) {
			Object val = CommonUtil.coerceValue(temp, 0);
			if (val != null) {
				setStrikeThrough((Boolean) val);
			}
		}
	}

	@Override
	public void setEnabled2(boolean enabled) {
		// Stores the flag only; the view's own enabled state is not touched.
		selectable = enabled;
	}

	@Override
	public boolean isEnabled2() {
		return selectable;
	}
	
	/**
	 * 100 means unscaled padding.
	 */
	private int scalePercent = 100;
	
	@Override
	public void setLevel(int level) {
		// Padding is recomputed from basePadding with integer division. A base of 10 at level 75
		// gives 750 / 100 = 7.
		scalePercent = level;
		if (basePadding != null) {
			int left = basePadding.left;
			int top = basePadding.top;
			int right = basePadding.right;
			int bottom = basePadding.bottom;
			padding.left = (left * scalePercent) / 100;
			padding.top = (top * scalePercent) / 100;
			padding.right = (right * scalePercent) / 100;
			padding.bottom = (bottom * scalePercent) / 100;
		}
		refreshState();
	}

	@Override
	public void reset() {
		// Recomputes padding from basePadding at the current level and refreshes the state.
		setLevel(scalePercent);
	}
}
